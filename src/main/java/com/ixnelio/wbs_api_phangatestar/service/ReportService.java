/*
 * Spring service that persists reports through ReportRepository and maps stored reports, with
 * their non-deleted evidence, into response DTOs. Public methods run in transactions because of
 * the class-level annotation. Every single-report lookup, update, status change, toggle and delete
 * starts with findByIdAndNotDeleted, so a soft-deleted report behaves as absent and yields an
 * empty Optional or false. The five listing methods share one flow: build a Sort from sortBy and
 * sortDir, wrap it in a PageRequest, run a repository query, map the page content, and copy the
 * page metadata into a PageResponse. Statistics come from repository count queries, and one
 * overload scopes the count by role.
 */
package com.ixnelio.wbs_api_phangatestar.service;

import com.ixnelio.wbs_api_phangatestar.dto.EvidenceResponseDto;
import com.ixnelio.wbs_api_phangatestar.dto.PageResponse;
import com.ixnelio.wbs_api_phangatestar.dto.ReportRequestDto;
import com.ixnelio.wbs_api_phangatestar.dto.ReportResponseDto;
import com.ixnelio.wbs_api_phangatestar.dto.ReportStatusUpdateDto;
import com.ixnelio.wbs_api_phangatestar.entity.Evidence;
import com.ixnelio.wbs_api_phangatestar.entity.Report;
import com.ixnelio.wbs_api_phangatestar.repository.ReportRepository;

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

/**
 * Service class for Report entity operations.
 * Handles business logic for CRUD operations with evidence support.
 */
@Service
@Transactional
public class ReportService {
    
    /**
     * Field-injected repository shared by every method here; this class holds no other state.
     */
    @Autowired
    private ReportRepository reportRepository;
    
    /**
     * Create a new report
     */
    public ReportResponseDto createReport(ReportRequestDto requestDto) {
        // mapToEntity copies only the non-null request fields, so omitted fields keep the Report
        // defaults. The response maps the instance returned by save, so it reflects any values set
        // during persistence.
        Report report = mapToEntity(requestDto);
        Report savedReport = reportRepository.save(report);
        return mapToResponseDto(savedReport);
    }
    
    /**
     * Get all reports with pagination
     */
    public PageResponse<ReportResponseDto> getAllReports(int page, int size, String sortBy, String sortDir) {
        // sortDir is compared case-insensitively: "desc" or "DESC" sorts descending, and any other
        // value, including "asc" or a typo, sorts ascending. A null sortDir throws
        // NullPointerException here. sortBy is passed unchanged as the entity property name.
        Sort sort = sortDir.equalsIgnoreCase("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        // The page index is zero-based, so page 2 with size 10 covers elements 20 to 29.
        // PageRequest.of throws IllegalArgumentException for a negative page or a size below one.
        Pageable pageable = PageRequest.of(page, size, sort);
        
        // Only the current page's entities are fetched and mapped. The total count comes from the
        // same Page result.
        Page<Report> reportPage = reportRepository.findAllActive(pageable);
        List<ReportResponseDto> content = reportPage.getContent().stream()
            .map(this::mapToResponseDto)
            .collect(Collectors.toList());
        
        // Arguments must follow the PageResponse constructor order. For example, 25 total elements
        // with size 10 gives totalPages 3, and page 2 reports isLast true and isFirst false.
        return new PageResponse<>(
            content,
            reportPage.getNumber(),
            reportPage.getSize(),
            reportPage.getTotalElements(),
            reportPage.getTotalPages(),
            reportPage.isFirst(),
            reportPage.isLast(),
            reportPage.isEmpty()
        );
    }
    
    /**
     * Get report by ID
     */
    public Optional<ReportResponseDto> getReportById(UUID id) {
        // A report that exists but is flagged deleted returns Optional.empty(), the same as a
        // missing id.
        return reportRepository.findByIdAndNotDeleted(id)
            .map(this::mapToResponseDto);
    }
    
    /**
     * Get report by code
     */
    public Optional<ReportResponseDto> getReportByCode(String code) {
        // The code is matched exactly as given. Soft-deleted reports are excluded here as well.
        return reportRepository.findByCodeAndNotDeleted(code)
            .map(this::mapToResponseDto);
    }
    
    /**
     * Update report
     */
    public Optional<ReportResponseDto> updateReport(UUID id, ReportRequestDto requestDto) {
        // This is a partial update. Null request fields, and a blank name, leave the stored values
        // untouched. If the report is not found, nothing is saved and the Optional is empty.
        return reportRepository.findByIdAndNotDeleted(id)
            .map(existingReport -> {
                // The entity is modified before save, so the returned DTO shows the merged state
                // of the stored and requested values.
                updateEntityFromDto(existingReport, requestDto);
                Report updatedReport = reportRepository.save(existingReport);
                return mapToResponseDto(updatedReport);
            });
    }
    
    /**
     * Soft delete report
     */
    public boolean deleteReport(UUID id) {
        return reportRepository.findByIdAndNotDeleted(id)
            .map(report -> {
                // Both flags are set and the row is kept. Later lookups through the NotDeleted
                // queries no longer find it, so a second delete of the same id returns false.
                report.setIsDeleted(true);
                report.setIsActived(false);
                reportRepository.save(report);
                return true;
            })
            .orElse(false);
    }
    
    /**
     * Search reports by keyword
     */
    public PageResponse<ReportResponseDto> searchReports(String keyword, int page, int size, String sortBy, String sortDir) {
        // Sorting and paging work exactly as in getAllReports. The keyword is passed to the
        // repository search unchanged.
        Sort sort = sortDir.equalsIgnoreCase("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);
        
        Page<Report> reportPage = reportRepository.searchReports(keyword, pageable);
        List<ReportResponseDto> content = reportPage.getContent().stream()
            .map(this::mapToResponseDto)
            .collect(Collectors.toList());
        
        return new PageResponse<>(
            content,
            reportPage.getNumber(),
            reportPage.getSize(),
            reportPage.getTotalElements(),
            reportPage.getTotalPages(),
            reportPage.isFirst(),
            reportPage.isLast(),
            reportPage.isEmpty()
        );
    }
    
    /**
     * Get reports by category
     */
    public PageResponse<ReportResponseDto> getReportsByCategory(String category, int page, int size, String sortBy, String sortDir) {
        // Same paging flow as getAllReports, with the category passed unchanged to the repository
        // filter.
        Sort sort = sortDir.equalsIgnoreCase("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);
        
        Page<Report> reportPage = reportRepository.findByCategoryAndNotDeleted(category, pageable);
        List<ReportResponseDto> content = reportPage.getContent().stream()
            .map(this::mapToResponseDto)
            .collect(Collectors.toList());
        
        return new PageResponse<>(
            content,
            reportPage.getNumber(),
            reportPage.getSize(),
            reportPage.getTotalElements(),
            reportPage.getTotalPages(),
            reportPage.isFirst(),
            reportPage.isLast(),
            reportPage.isEmpty()
        );
    }
    
    /**
     * Get reports by status
     */
    public PageResponse<ReportResponseDto> getReportsByStatus(String status, int page, int size, String sortBy, String sortDir) {
        // Same paging flow, filtered by the status string exactly as stored. The strings from
        // getAvailableStatuses are the values written by updateReportStatus callers.
        Sort sort = sortDir.equalsIgnoreCase("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);
        
        Page<Report> reportPage = reportRepository.findByStatusAndNotDeleted(status, pageable);
        List<ReportResponseDto> content = reportPage.getContent().stream()
            .map(this::mapToResponseDto)
            .collect(Collectors.toList());
        
        return new PageResponse<>(
            content,
            reportPage.getNumber(),
            reportPage.getSize(),
            reportPage.getTotalElements(),
            reportPage.getTotalPages(),
            reportPage.isFirst(),
            reportPage.isLast(),
            reportPage.isEmpty()
        );
    }
    
    /**
     * Get reports by created by user
     */
    public PageResponse<ReportResponseDto> getReportsByCreatedBy(UUID createdBy, int page, int size, String sortBy, String sortDir) {
        // Same paging flow, filtered by the creator's UUID.
        Sort sort = sortDir.equalsIgnoreCase("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);
        
        Page<Report> reportPage = reportRepository.findByCreatedByAndNotDeleted(createdBy, pageable);
        List<ReportResponseDto> content = reportPage.getContent().stream()
            .map(this::mapToResponseDto)
            .collect(Collectors.toList());
        
        return new PageResponse<>(
            content,
            reportPage.getNumber(),
            reportPage.getSize(),
            reportPage.getTotalElements(),
            reportPage.getTotalPages(),
            reportPage.isFirst(),
            reportPage.isLast(),
            reportPage.isEmpty()
        );
    }
    
    /**
     * Toggle report active status
     */
    public Optional<ReportResponseDto> toggleReportStatus(UUID id) {
        return reportRepository.findByIdAndNotDeleted(id)
            .map(report -> {
                // The stored flag is negated, so true becomes false and false becomes true. A null
                // isActived throws NullPointerException when it is unboxed for the negation.
                report.setIsActived(!report.getIsActived());
                Report updatedReport = reportRepository.save(report);
                return mapToResponseDto(updatedReport);
            });
    }
    
    /**
     * Get report statistics
     */
    public ReportStatsDto getReportStatistics() {
        // Uses the one-argument constructor, so scope and userId stay null in the result.
        Long totalActive = reportRepository.countActiveReports();
        return new ReportStatsDto(totalActive);
    }
    
    /**
     * Get report statistics (role-based)
     */
    public ReportStatsDto getReportStatistics(UUID currentUserId, boolean isAdmin) {
        // Admins get the count across all reports with scope "ADMIN". Other users get only the
        // count of their own reports, with scope "USER" and their id recorded.
        if (isAdmin) {
            Long totalActive = reportRepository.countAllActiveReports();
            return new ReportStatsDto(totalActive, "ADMIN");
        } else {
            Long totalActive = reportRepository.countActiveReportsByUser(currentUserId);
            return new ReportStatsDto(totalActive, "USER", currentUserId);
        }
    }
    
    /**
     * Convert Report entity to ReportResponseDto
     */
    private ReportResponseDto mapToResponseDto(Report report) {
        // Copies every field one by one. A field added to Report or ReportResponseDto must also be
        // added here, or it will be missing from all responses.
        ReportResponseDto dto = new ReportResponseDto();
        dto.setId(report.getId());
        dto.setName(report.getName());
        dto.setTime(report.getTime());
        dto.setPlace(report.getPlace());
        dto.setCategory(report.getCategory());
        dto.setDescription(report.getDescription());
        dto.setInformation(report.getInformation());
        dto.setCode(report.getCode());
        dto.setItem(report.getItem());
        dto.setCreatedAt(report.getCreatedAt());
        dto.setUpdatedAt(report.getUpdatedAt());
        dto.setIsActived(report.getIsActived());
        dto.setIsDeleted(report.getIsDeleted());
        dto.setStatus(report.getStatus());
        dto.setAttachment(report.getAttachment());
        dto.setCreatedBy(report.getCreatedBy());
        
        // Map evidences
        if (report.getEvidences() != null) {
            // Evidence flagged deleted is dropped. For example, three evidences with one deleted
            // give a list of two. A null isDeleted throws NullPointerException when it is unboxed
            // in the filter.
            List<EvidenceResponseDto> evidenceDtos = report.getEvidences().stream()
                .filter(evidence -> !evidence.getIsDeleted())
                .map(this::mapEvidenceToResponseDto)
                .collect(Collectors.toList());
            dto.setEvidences(evidenceDtos);
        }
        
        return dto;
    }
    
    /**
     * Convert Evidence entity to EvidenceResponseDto
     */
    private EvidenceResponseDto mapEvidenceToResponseDto(Evidence evidence) {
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
        // Each evidence must reference its report, or evidence.getReport() throws
        // NullPointerException. The report id and name are copied so an evidence DTO can identify
        // its parent without a nested report object.
        dto.setReportId(evidence.getReport().getId());
        dto.setReportName(evidence.getReport().getName());
        return dto;
    }
    
    /**
     * Convert ReportRequestDto to Report entity
     */
    private Report mapToEntity(ReportRequestDto requestDto) {
        // Creation reuses the update logic, so a new report follows the same null-skipping rules
        // as an update.
        Report report = new Report();
        updateEntityFromDto(report, requestDto);
        return report;
    }
    
    /**
     * Update Report entity from ReportRequestDto
     */
    private void updateEntityFromDto(Report report, ReportRequestDto requestDto) {
        // The name is set only if it is non-blank: "  " is ignored. The check trims, but the
        // stored name is the untrimmed value. The other fields accept any non-null value,
        // including an empty string.
        if (requestDto.getName() != null && !requestDto.getName().trim().isEmpty()) {
            report.setName(requestDto.getName());
        }
        if (requestDto.getTime() != null) {
            report.setTime(requestDto.getTime());
        }
        if (requestDto.getPlace() != null) {
            report.setPlace(requestDto.getPlace());
        }
        if (requestDto.getCategory() != null) {
            report.setCategory(requestDto.getCategory());
        }
        if (requestDto.getDescription() != null) {
            report.setDescription(requestDto.getDescription());
        }
        if (requestDto.getInformation() != null) {
            report.setInformation(requestDto.getInformation());
        }
        if (requestDto.getItem() != null) {
            report.setItem(requestDto.getItem());
        }
        if (requestDto.getStatus() != null) {
            report.setStatus(requestDto.getStatus());
        }
        if (requestDto.getAttachment() != null) {
            report.setAttachment(requestDto.getAttachment());
        }
        // When createdBy is present it is taken from the request, on updates as well as on
        // creation, and replaces the stored owner.
        if (requestDto.getCreatedBy() != null) {
            report.setCreatedBy(requestDto.getCreatedBy());
        }
    }
    
    /**
     * Update report status
     */
    public Optional<ReportResponseDto> updateReportStatus(UUID id, ReportStatusUpdateDto statusUpdateDto) {
        // This path changes only the status and leaves every other field unchanged.
        Optional<Report> reportOpt = reportRepository.findByIdAndNotDeleted(id);
        
        if (!reportOpt.isPresent()) {
            return Optional.empty();
        }
        
        Report report = reportOpt.get();
        // The status is written as given, including null, and is not checked against
        // getAvailableStatuses.
        report.setStatus(statusUpdateDto.getStatus());
        
        Report savedReport = reportRepository.save(report);
        return Optional.of(mapToResponseDto(savedReport));
    }
    
    /**
     * Get all available status options
     */
    public String[] getAvailableStatuses() {
        // A new array is built on each call, so a caller that modifies the returned array does not
        // affect later callers. The order of the values is fixed as listed.
        return new String[]{
            "Dibatalkan",
            "Dikirim", 
            "Disaring",
            "Investigasi Awal",
            "Dilaporkan",
            "Investigasi Lanjutan",
            "Buat Tim",
            "Buat Laporan",
            "Keputusan Terakhir"
        };
    }
    
    /**
     * DTO for report statistics
     */
    public static class ReportStatsDto {
        /**
         * Holds the count returned by whichever repository count query was used.
         */
        private Long totalActiveReports;
        private String scope; // "USER" or "ADMIN"
        private UUID userId; // Only set for USER scope
        
        /**
         * Used by the unscoped statistics call, which leaves scope and userId null.
         */
        public ReportStatsDto(Long totalActiveReports) {
            this.totalActiveReports = totalActiveReports;
        }
        
        /**
         * Used for the admin scope. userId stays null because the count covers all users.
         */
        public ReportStatsDto(Long totalActiveReports, String scope) {
            this.totalActiveReports = totalActiveReports;
            this.scope = scope;
        }
        
        /**
         * Used for the user scope, recording whose reports were counted.
         */
        public ReportStatsDto(Long totalActiveReports, String scope, UUID userId) {
            this.totalActiveReports = totalActiveReports;
            this.scope = scope;
            this.userId = userId;
        }
        
        public Long getTotalActiveReports() {
            return totalActiveReports;
        }
        
        public void setTotalActiveReports(Long totalActiveReports) {
            this.totalActiveReports = totalActiveReports;
        }
        
        public String getScope() {
            return scope;
        }
        
        public void setScope(String scope) {
            this.scope = scope;
        }
        
        public UUID getUserId() {
            return userId;
        }
        
        public void setUserId(UUID userId) {
            this.userId = userId;
        }
    }
}
