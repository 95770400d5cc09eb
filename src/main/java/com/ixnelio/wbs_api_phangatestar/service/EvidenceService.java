/*
 * Spring service that creates, reads, updates, soft-deletes and counts evidence records linked to
 * a report and optionally to a statement, converting between request/response DTOs and the
 * Evidence entity. Create and update both pass request fields through updateEntityFromDto, so they
 * follow the same null-skipping rules. All reads are returned through mapToResponseDto. The paged
 * methods share one recipe: build a Sort from a field name and direction, wrap it in a
 * PageRequest, query the repository, map the page content, and copy the page metadata into a
 * PageResponse. The class-level transaction makes each public method one unit of work.
 */
package com.ixnelio.wbs_api_phangatestar.service;

import com.ixnelio.wbs_api_phangatestar.dto.EvidenceRequestDto;
import com.ixnelio.wbs_api_phangatestar.dto.EvidenceResponseDto;
import com.ixnelio.wbs_api_phangatestar.dto.PageResponse;
import com.ixnelio.wbs_api_phangatestar.entity.Evidence;
import com.ixnelio.wbs_api_phangatestar.entity.Report;
import com.ixnelio.wbs_api_phangatestar.entity.Statement;
import com.ixnelio.wbs_api_phangatestar.repository.EvidenceRepository;
import com.ixnelio.wbs_api_phangatestar.repository.ReportRepository;
import com.ixnelio.wbs_api_phangatestar.repository.StatementRepository;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class EvidenceService {

    /**
     * The repositories are field-injected by Spring, so an instance built with plain new has null
     * repositories.
     */
    @Autowired
    private EvidenceRepository evidenceRepository;

    @Autowired
    private ReportRepository reportRepository;

    @Autowired
    private StatementRepository statementRepository;

    /**
     * Returns empty rather than throwing when the report id does not resolve through
     * findByIdAndNotDeleted, and nothing is saved in that case.
     */
    public Optional<EvidenceResponseDto> createEvidence(EvidenceRequestDto requestDto) {
        Optional<Report> reportOpt = reportRepository.findByIdAndNotDeleted(requestDto.getReportId());
        if (reportOpt.isEmpty()) {
            return Optional.empty();
        }

        Report report = reportOpt.get();

        Evidence evidence = mapToEntity(requestDto, report);
        // The instance returned by save is the one mapped, so whatever the repository assigns
        // while saving shows in the response.
        Evidence savedEvidence = evidenceRepository.save(evidence);
        return Optional.of(mapToResponseDto(savedEvidence));
    }

    /**
     * Any sortDir other than "desc", ignoring case, sorts ascending: "DESC" gives descending,
     * while "asc" or "down" both give ascending. A null sortDir throws NullPointerException before
     * any query runs.
     */
    public PageResponse<EvidenceResponseDto> getAllEvidences(int page, int size, String sortBy, String sortDir) {
        Sort sort = sortDir.equalsIgnoreCase("desc") ?
                Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        // PageRequest.of rejects a negative page or a size below one with
        // IllegalArgumentException, and page is zero-based.
        Pageable pageable = PageRequest.of(page, size, sort);

        // Uses findAllActive, not the findAllActiveEvidences query that the admin branch of the
        // overload below calls.
        Page<Evidence> evidencePage = evidenceRepository.findAllActive(pageable);
        List<EvidenceResponseDto> content = evidencePage.getContent().stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());

        // Metadata comes straight from the Page, so a request for page 0 reports isFirst true, and
        // a page beyond the last one gives empty content while still carrying the real totals.
        return new PageResponse<>(
                content,
                evidencePage.getNumber(),
                evidencePage.getSize(),
                evidencePage.getTotalElements(),
                evidencePage.getTotalPages(),
                evidencePage.isFirst(),
                evidencePage.isLast(),
                evidencePage.isEmpty()
        );
    }

    /**
     * Uses the same paging as the four-argument overload, but the query depends on the caller.
     * When isAdmin is true the unfiltered query runs and currentUserId is ignored; otherwise
     * currentUserId filters the results.
     */
    public PageResponse<EvidenceResponseDto> getAllEvidences(int page, int size, String sortBy, String sortDir, UUID currentUserId, boolean isAdmin) {
        Sort sort = sortDir.equalsIgnoreCase("desc") ?
                Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);

        Page<Evidence> evidencePage;
        if (isAdmin) {
            // Admin sees all evidence
            evidencePage = evidenceRepository.findAllActiveEvidences(pageable);
        } else {
            // Regular user sees only their own evidence
            evidencePage = evidenceRepository.findActiveEvidencesByUser(currentUserId, pageable);
        }

        List<EvidenceResponseDto> content = evidencePage.getContent().stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());

        return new PageResponse<>(
                content,
                evidencePage.getNumber(),
                evidencePage.getSize(),
                evidencePage.getTotalElements(),
                evidencePage.getTotalPages(),
                evidencePage.isFirst(),
                evidencePage.isLast(),
                evidencePage.isEmpty()
        );
    }

    /**
     * Optional.map leaves an absent result empty, so an unmatched id gives the caller an empty
     * Optional instead of an exception.
     */
    public Optional<EvidenceResponseDto> getEvidenceById(UUID id) {
        return evidenceRepository.findByIdAndNotDeleted(id)
                .map(this::mapToResponseDto);
    }

    /**
     * Same pattern as getEvidenceById, keyed by code. Code is never written by
     * updateEntityFromDto.
     */
    public Optional<EvidenceResponseDto> getEvidenceByCode(String code) {
        return evidenceRepository.findByCodeAndNotDeleted(code)
                .map(this::mapToResponseDto);
    }

    /**
     * The unpaged variant returns every match in one list, in whatever order the repository query
     * gives. No match yields an empty list.
     */
    public List<EvidenceResponseDto> getEvidencesByReportId(UUID reportId) {
        List<Evidence> evidences = evidenceRepository.findByReportIdAndNotDeleted(reportId);
        return evidences.stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());
    }

    /**
     * Paged and sortable counterpart of the list variant above, following the same sort rules.
     */
    public PageResponse<EvidenceResponseDto> getEvidencesByReportId(UUID reportId, int page, int size, String sortBy, String sortDir) {
        Sort sort = sortDir.equalsIgnoreCase("desc") ?
                Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);

        Page<Evidence> evidencePage = evidenceRepository.findByReportIdAndNotDeleted(reportId, pageable);
        List<EvidenceResponseDto> content = evidencePage.getContent().stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());

        return new PageResponse<>(
                content,
                evidencePage.getNumber(),
                evidencePage.getSize(),
                evidencePage.getTotalElements(),
                evidencePage.getTotalPages(),
                evidencePage.isFirst(),
                evidencePage.isLast(),
                evidencePage.isEmpty()
        );
    }

    /**
     * Unpaged list of the evidence found for a statement id.
     */
    public List<EvidenceResponseDto> getEvidencesByStatementId(UUID statementId) {
        List<Evidence> evidences = evidenceRepository.findByStatementIdAndNotDeleted(statementId);
        return evidences.stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());
    }

    /**
     * Paged counterpart of the statement lookup, following the same sort and page rules.
     */
    public PageResponse<EvidenceResponseDto> getEvidencesByStatementId(UUID statementId, int page, int size, String sortBy, String sortDir) {
        Sort sort = sortDir.equalsIgnoreCase("desc") ?
                Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);

        Page<Evidence> evidencePage = evidenceRepository.findByStatementIdAndNotDeleted(statementId, pageable);
        List<EvidenceResponseDto> content = evidencePage.getContent().stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());

        return new PageResponse<>(
                content,
                evidencePage.getNumber(),
                evidencePage.getSize(),
                evidencePage.getTotalElements(),
                evidencePage.getTotalPages(),
                evidencePage.isFirst(),
                evidencePage.isLast(),
                evidencePage.isEmpty()
        );
    }

    /**
     * The report is fetched again only when the request names a different one; the same id skips
     * the lookup. If the new report is not found, the lambda returns null, which Optional.map
     * turns into an empty Optional. The caller then sees the same result as for a missing evidence
     * id, and nothing is saved.
     */
    public Optional<EvidenceResponseDto> updateEvidence(UUID id, EvidenceRequestDto requestDto) {
        return evidenceRepository.findByIdAndNotDeleted(id)
                .map(existingEvidence -> {
                    if (!existingEvidence.getReport().getId().equals(requestDto.getReportId())) {
                        Optional<Report> newReportOpt = reportRepository.findByIdAndNotDeleted(requestDto.getReportId());
                        if (newReportOpt.isEmpty()) {
                            return null;
                        }
                        // The report is set before the field copy so that the single save below
                        // persists both changes together.
                        existingEvidence.setReport(newReportOpt.get());
                    }

                    // A statementId in the request is resolved inside updateEntityFromDto. The
                    // statement link can be replaced there but not cleared, because a null id is
                    // skipped.
                    updateEntityFromDto(existingEvidence, requestDto);
                    Evidence updatedEvidence = evidenceRepository.save(existingEvidence);
                    return mapToResponseDto(updatedEvidence);
                });
    }

    /**
     * The row is kept and only flagged. Returns false when no evidence is found for the id, and
     * true after the flags are saved.
     */
    public boolean deleteEvidence(UUID id) {
        return evidenceRepository.findByIdAndNotDeleted(id)
                .map(evidence -> {
                    evidence.setIsDeleted(true);
                    evidence.setIsActived(false); // Set isActived to false when deleted
                    evidenceRepository.save(evidence);
                    return true;
                })
                .orElse(false);
    }

    /**
     * The keyword is passed unchanged to the repository's searchEvidences, and that query decides
     * which fields it matches.
     */
    public PageResponse<EvidenceResponseDto> searchEvidences(String keyword, int page, int size, String sortBy, String sortDir) {
        Sort sort = sortDir.equalsIgnoreCase("desc") ?
                Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);

        Page<Evidence> evidencePage = evidenceRepository.searchEvidences(keyword, pageable);
        List<EvidenceResponseDto> content = evidencePage.getContent().stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());

        return new PageResponse<>(
                content,
                evidencePage.getNumber(),
                evidencePage.getSize(),
                evidencePage.getTotalElements(),
                evidencePage.getTotalPages(),
                evidencePage.isFirst(),
                evidencePage.isLast(),
                evidencePage.isEmpty()
        );
    }

    /**
     * fileType is passed as given to findByTypeFileAndNotDeleted, with the same sort and page
     * rules as the other listings.
     */
    public PageResponse<EvidenceResponseDto> getEvidencesByFileType(String fileType, int page, int size, String sortBy, String sortDir) {
        Sort sort = sortDir.equalsIgnoreCase("desc") ?
                Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);

        Page<Evidence> evidencePage = evidenceRepository.findByTypeFileAndNotDeleted(fileType, pageable);
        List<EvidenceResponseDto> content = evidencePage.getContent().stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());

        return new PageResponse<>(
                content,
                evidencePage.getNumber(),
                evidencePage.getSize(),
                evidencePage.getTotalElements(),
                evidencePage.getTotalPages(),
                evidencePage.isFirst(),
                evidencePage.isLast(),
                evidencePage.isEmpty()
        );
    }

    /**
     * Flips the active flag on each call, so true becomes false and a second call restores true.
     * It acts only on evidence that findByIdAndNotDeleted returns.
     */
    public Optional<EvidenceResponseDto> toggleEvidenceStatus(UUID id) {
        return evidenceRepository.findByIdAndNotDeleted(id)
                .map(evidence -> {
                    evidence.setIsActived(!evidence.getIsActived());
                    Evidence updatedEvidence = evidenceRepository.save(evidence);
                    return mapToResponseDto(updatedEvidence);
                });
    }

    /**
     * Wraps the single repository count in EvidenceStatsDto.
     */
    public EvidenceStatsDto getEvidenceStatistics() {
        Long totalActive = evidenceRepository.countActiveEvidences();
        return new EvidenceStatsDto(totalActive);
    }

    /**
     * The per-report count goes into the same totalActiveEvidences field, so the response has the
     * same shape as getEvidenceStatistics.
     */
    public EvidenceStatsDto getEvidenceStatisticsByReport(UUID reportId) {
        Long totalByReport = evidenceRepository.countByReportId(reportId);
        return new EvidenceStatsDto(totalByReport);
    }

    /**
     * Scalar fields are copied one by one, so any new entity field must be added here to reach
     * clients. Report and statement are reduced to ids, plus the report name. Each null guard
     * leaves those fields null instead of throwing; for example, evidence without a statement
     * yields a null statementId.
     */
    private EvidenceResponseDto mapToResponseDto(Evidence evidence) {
        EvidenceResponseDto dto = new EvidenceResponseDto();
        dto.setId(evidence.getId());
        dto.setFilename(evidence.getFilename());
        dto.setTypeFile(evidence.getTypeFile());
        dto.setSizeFile(evidence.getSizeFile());
        dto.setDescription(evidence.getDescription());
        dto.setCode(evidence.getCode());
        dto.setItem(evidence.getItem());
        dto.setCreatedAt(evidence.getCreatedAt());
        dto.setUpdatedAt(evidence.getUpdatedAt());
        dto.setIsActived(evidence.getIsActived());
        dto.setIsDeleted(evidence.getIsDeleted());
        dto.setStatus(evidence.getStatus());
        dto.setFilePath(evidence.getFilePath());
        dto.setOriginalFilename(evidence.getOriginalFilename());

        if (evidence.getReport() != null) {
            dto.setReportId(evidence.getReport().getId());
            dto.setReportName(evidence.getReport().getName());
        }

        if (evidence.getStatement() != null) {
            dto.setStatementId(evidence.getStatement().getId());
        }

        return dto;
    }

    /**
     * The caller has already resolved the report. The statement is optional: a null statementId
     * leaves it unset, and an id that the lookup does not find is dropped silently rather than
     * failing the create. updateEntityFromDto then resolves the same statementId a second time.
     */
    private Evidence mapToEntity(EvidenceRequestDto requestDto, Report report) {
        Evidence evidence = new Evidence();
        evidence.setReport(report);

        if (requestDto.getStatementId() != null) {
            Optional<Statement> statementOpt = statementRepository.findByIdAndNotDeleted(requestDto.getStatementId());
            statementOpt.ifPresent(evidence::setStatement);
        }

        updateEntityFromDto(evidence, requestDto);
        return evidence;
    }

    /**
     * Partial update: a null request field keeps the entity's current value, so a client cannot
     * clear a field by sending null. Filename also ignores blank input, so "   " keeps the old
     * name, while a description of "" does overwrite. Report and code are not copied here.
     */
    private void updateEntityFromDto(Evidence evidence, EvidenceRequestDto requestDto) {
        if (requestDto.getFilename() != null && !requestDto.getFilename().trim().isEmpty()) {
            evidence.setFilename(requestDto.getFilename());
        }
        if (requestDto.getTypeFile() != null) {
            evidence.setTypeFile(requestDto.getTypeFile());
        }
        if (requestDto.getSizeFile() != null) {
            evidence.setSizeFile(requestDto.getSizeFile());
        }
        if (requestDto.getDescription() != null) {
            evidence.setDescription(requestDto.getDescription());
        }
        if (requestDto.getItem() != null) {
            evidence.setItem(requestDto.getItem());
        }
        if (requestDto.getStatus() != null) {
            evidence.setStatus(requestDto.getStatus());
        }
        if (requestDto.getFilePath() != null) {
            evidence.setFilePath(requestDto.getFilePath());
        }
        if (requestDto.getOriginalFilename() != null) {
            evidence.setOriginalFilename(requestDto.getOriginalFilename());
        }
        // A statementId that the lookup does not find keeps the current statement rather than
        // clearing it.
        if (requestDto.getStatementId() != null) {
            Optional<Statement> statementOpt = statementRepository.findByIdAndNotDeleted(requestDto.getStatementId());
            statementOpt.ifPresent(evidence::setStatement);
        }
    }

    /**
     * Holds a single count and is returned by both statistics methods.
     */
    public static class EvidenceStatsDto {
        private Long totalActiveEvidences;

        public EvidenceStatsDto(Long totalActiveEvidences) {
            this.totalActiveEvidences = totalActiveEvidences;
        }

        public Long getTotalActiveEvidences() { return totalActiveEvidences; }
        public void setTotalActiveEvidences(Long totalActiveEvidences) {
            this.totalActiveEvidences = totalActiveEvidences;
        }
    }
}
