/*
 * Creates, reads, edits, soft-deletes, assigns and lists statement records through
 * StatementRepository. It converts request DTOs to Statement entities and entities to response
 * DTOs. Create, update, delete and assign first change the entity and then ask StoryService to
 * record a story for that statement. A failed story call is caught and printed, so the statement
 * operation still returns its result. The list methods turn page, size, sort field and direction
 * into a Spring Pageable, run one repository query, and copy the resulting page and its metadata
 * into a PageResponse.
 */
package com.ixnelio.wbs_api_phangatestar.service;

import com.ixnelio.wbs_api_phangatestar.dto.AssignStatementRequestDto;
import com.ixnelio.wbs_api_phangatestar.dto.EvidenceResponseDto;
import com.ixnelio.wbs_api_phangatestar.dto.PageResponse;
import com.ixnelio.wbs_api_phangatestar.dto.StatementRequestDto;
import com.ixnelio.wbs_api_phangatestar.dto.StatementResponseDto;
import com.ixnelio.wbs_api_phangatestar.dto.StatementStatisticsDto;
import com.ixnelio.wbs_api_phangatestar.dto.UpdateStatusInformationDto;
import com.ixnelio.wbs_api_phangatestar.entity.Evidence;
import com.ixnelio.wbs_api_phangatestar.entity.Statement;
import com.ixnelio.wbs_api_phangatestar.repository.StatementRepository;

import java.util.HashMap;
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
public class StatementService {

    /**
     * Every query and save in this class goes through this repository. Lookups by id or code use
     * its not-deleted variants.
     */
    @Autowired
    private StatementRepository statementRepository;

    /**
     * Called after create, update, delete and assign to add a story entry tied to the statement
     * id. Each call is wrapped so that its failure cannot fail the statement operation.
     */
    @Autowired
    private StoryService storyService;

    /**
     * Builds a new entity from the request, saves it, records a "Statement Created" story, and
     * returns the saved state as a response DTO.
     */
    public StatementResponseDto createStatement(StatementRequestDto requestDto) {
        Statement statement = mapToEntity(requestDto);
        // The save must happen before the story call, because the id passed to StoryService is
        // read from the entity that save returns.
        Statement savedStatement = statementRepository.save(statement);
        
        // Auto-create story for statement creation
        try {
            // The second and third arguments are fixed text, and the last is the creator stored on
            // the statement, which may be null if the request gave none.
            storyService.autoCreateStoryFromStatement(
                savedStatement.getId(), 
                "Statement Created",
                "System",
                savedStatement.getCreatedBy()
            );
        } catch (Exception e) {
            // Log error but don't fail the main operation
            System.err.println("Failed to auto-create story: " + e.getMessage());
        }
        
        return mapToResponseDto(savedStatement);
    }

    /**
     * The sort is descending only when sortDir equals "desc" ignoring case; "Desc" gives
     * descending, while "asc", "down" or "" give ascending. A null sortDir throws
     * NullPointerException at the equalsIgnoreCase call.
     */
    public PageResponse<StatementResponseDto> getAllStatements(int page, int size, String sortBy, String sortDir) {
        Sort sort = sortDir.equalsIgnoreCase("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        // Page numbers are zero-based. PageRequest.of rejects a negative page or a size below 1
        // with IllegalArgumentException, before any query runs.
        Pageable pageable = PageRequest.of(page, size, sort);
        
        Page<Statement> statementPage = statementRepository.findAllActive(pageable);
        List<StatementResponseDto> content = statementPage.getContent().stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());

        // The constructor arguments are positional: content, page number, page size, total
        // elements, total pages, then the first, last and empty flags. They must stay in the order
        // that PageResponse declares.
        return new PageResponse<>(
                content,
                statementPage.getNumber(),
                statementPage.getSize(),
                statementPage.getTotalElements(),
                statementPage.getTotalPages(),
                statementPage.isFirst(),
                statementPage.isLast(),
                statementPage.isEmpty()
        );
    }

    /**
     * Returns an empty Optional when the repository query finds no match, so callers can tell "not
     * found" apart from a result.
     */
    public Optional<StatementResponseDto> getStatementById(UUID id) {
        return statementRepository.findByIdAndNotDeleted(id)
                .map(this::mapToResponseDto);
    }

    /**
     * The code is matched as given. Statements created without a code store the placeholder "Tidak
     * ada", so a lookup for that text can match them.
     */
    public Optional<StatementResponseDto> getStatementByCode(String code) {
        return statementRepository.findByCodeAndNotDeleted(code)
                .map(this::mapToResponseDto);
    }

    /**
     * This is a partial update: request fields that are null leave the stored values alone. The
     * code and creator are never changed here, even when the request carries them.
     */
    public Optional<StatementResponseDto> updateStatement(UUID id, StatementRequestDto requestDto) {
        return statementRepository.findByIdAndNotDeleted(id)
                .map(existingStatement -> {
                    updateEntityFromDto(existingStatement, requestDto);
                    Statement updatedStatement = statementRepository.save(existingStatement);
                    
                    // Auto-create story for statement update
                    try {
                        // The story actor is the request's createdBy when present, otherwise the
                        // stored creator. For example, if the request omits createdBy and the
                        // stored creator is user A, the story is attributed to A.
                        storyService.autoCreateStoryFromStatement(
                            updatedStatement.getId(), 
                            "Statement Updated",
                            "System",
                            requestDto.getCreatedBy() != null ? requestDto.getCreatedBy() : updatedStatement.getCreatedBy()
                        );
                    } catch (Exception e) {
                        // Log error but don't fail the main operation
                        System.err.println("Failed to auto-create story: " + e.getMessage());
                    }
                    
                    return mapToResponseDto(updatedStatement);
                });
    }

    /**
     * Returns true after marking the record, or false when the not-deleted lookup finds nothing.
     * The row is kept in the table.
     */
    public boolean deleteStatement(UUID id) {
        return statementRepository.findByIdAndNotDeleted(id)
                .map(statement -> {
                    // Auto-create story for statement deletion (before deleting)
                    try {
                        // The story is recorded before the flags change, while the statement is
                        // still returned by the not-deleted lookup.
                        storyService.autoCreateStoryFromStatement(
                            statement.getId(), 
                            "Statement Deleted",
                            "System",
                            statement.getCreatedBy()
                        );
                    } catch (Exception e) {
                        // Log error but don't fail the main operation
                        System.err.println("Failed to auto-create story: " + e.getMessage());
                    }
                    
                    // Both flags are set so that queries filtering on either deletion or active
                    // state drop the record.
                    statement.setIsDeleted(true);
                    statement.setIsActived(false);
                    statementRepository.save(statement);
                    return true;
                })
                .orElse(false);
    }

    /**
     * The keyword, paging and sort are passed to the repository as given. How matching works is
     * decided by the repository query.
     */
    public PageResponse<StatementResponseDto> searchStatements(String keyword, int page, int size, String sortBy, String sortDir) {
        Sort sort = sortDir.equalsIgnoreCase("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);
        
        Page<Statement> statementPage = statementRepository.searchStatements(keyword, pageable);
        List<StatementResponseDto> content = statementPage.getContent().stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());

        return new PageResponse<>(
                content,
                statementPage.getNumber(),
                statementPage.getSize(),
                statementPage.getTotalElements(),
                statementPage.getTotalPages(),
                statementPage.isFirst(),
                statementPage.isLast(),
                statementPage.isEmpty()
        );
    }

    /**
     * Same paging and sort rules as getAllStatements. The category string is matched by the
     * repository query.
     */
    public PageResponse<StatementResponseDto> getStatementsByCategory(String category, int page, int size, String sortBy, String sortDir) {
        Sort sort = sortDir.equalsIgnoreCase("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);
        
        Page<Statement> statementPage = statementRepository.findByCategoryAndNotDeleted(category, pageable);
        List<StatementResponseDto> content = statementPage.getContent().stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());

        return new PageResponse<>(
                content,
                statementPage.getNumber(),
                statementPage.getSize(),
                statementPage.getTotalElements(),
                statementPage.getTotalPages(),
                statementPage.isFirst(),
                statementPage.isLast(),
                statementPage.isEmpty()
        );
    }

    /**
     * Same paging and sort rules as getAllStatements, filtered by the given status string.
     */
    public PageResponse<StatementResponseDto> getStatementsByStatus(String status, int page, int size, String sortBy, String sortDir) {
        Sort sort = sortDir.equalsIgnoreCase("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);
        
        Page<Statement> statementPage = statementRepository.findByStatusAndNotDeleted(status, pageable);
        List<StatementResponseDto> content = statementPage.getContent().stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());

        return new PageResponse<>(
                content,
                statementPage.getNumber(),
                statementPage.getSize(),
                statementPage.getTotalElements(),
                statementPage.getTotalPages(),
                statementPage.isFirst(),
                statementPage.isLast(),
                statementPage.isEmpty()
        );
    }

    /**
     * Same paging and sort rules as getAllStatements, filtered by the given priority string.
     */
    public PageResponse<StatementResponseDto> getStatementsByPriority(String priority, int page, int size, String sortBy, String sortDir) {
        Sort sort = sortDir.equalsIgnoreCase("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);
        
        Page<Statement> statementPage = statementRepository.findByPriorityAndNotDeleted(priority, pageable);
        List<StatementResponseDto> content = statementPage.getContent().stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());

        return new PageResponse<>(
                content,
                statementPage.getNumber(),
                statementPage.getSize(),
                statementPage.getTotalElements(),
                statementPage.getTotalPages(),
                statementPage.isFirst(),
                statementPage.isLast(),
                statementPage.isEmpty()
        );
    }

    /**
     * Lists statements whose creator id equals userId, using the same paging and sort rules as the
     * other list methods.
     */
    public PageResponse<StatementResponseDto> getStatementsByCreatedBy(UUID userId, int page, int size, String sortBy, String sortDir) {
        Sort sort = sortDir.equalsIgnoreCase("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);
        
        Page<Statement> statementPage = statementRepository.findByCreatedByAndNotDeleted(userId, pageable);
        List<StatementResponseDto> content = statementPage.getContent().stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());

        return new PageResponse<>(
                content,
                statementPage.getNumber(),
                statementPage.getSize(),
                statementPage.getTotalElements(),
                statementPage.getTotalPages(),
                statementPage.isFirst(),
                statementPage.isLast(),
                statementPage.isEmpty()
        );
    }

    /**
     * Lists statements currently assigned to userId. The assignee is set on create, on update when
     * present, or by assignStatement.
     */
    public PageResponse<StatementResponseDto> getStatementsByAssignedTo(UUID userId, int page, int size, String sortBy, String sortDir) {
        Sort sort = sortDir.equalsIgnoreCase("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);
        
        Page<Statement> statementPage = statementRepository.findByAssignedToAndNotDeleted(userId, pageable);
        List<StatementResponseDto> content = statementPage.getContent().stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());

        return new PageResponse<>(
                content,
                statementPage.getNumber(),
                statementPage.getSize(),
                statementPage.getTotalElements(),
                statementPage.getTotalPages(),
                statementPage.isFirst(),
                statementPage.isLast(),
                statementPage.isEmpty()
        );
    }

    /**
     * The statistics carry a single number, the count returned by countActive.
     */
    public StatementStatisticsDto getStatistics() {
        long totalStatements = statementRepository.countActive();
        return new StatementStatisticsDto(totalStatements);
    }

    /**
     * Null text fields become the placeholder "Tidak ada" and null information becomes an empty
     * HashMap. For example, a request with only a title stores that title, "Tidak ada" for the
     * other text fields, and empty information. The creator and assignee are copied as-is and may
     * be null.
     */
    private Statement mapToEntity(StatementRequestDto dto) {
        Statement statement = new Statement();
        statement.setTitle(dto.getTitle() != null ? dto.getTitle() : "Tidak ada");
        statement.setReporter(dto.getReporter() != null ? dto.getReporter() : "Tidak ada");
        statement.setDatetime(dto.getDatetime() != null ? dto.getDatetime() : "Tidak ada");
        statement.setCategory(dto.getCategory() != null ? dto.getCategory() : "Tidak ada");
        statement.setDescription(dto.getDescription() != null ? dto.getDescription() : "Tidak ada");
        statement.setInformation(dto.getInformation() != null ? dto.getInformation() : new HashMap<>());
        statement.setCode(dto.getCode() != null ? dto.getCode() : "Tidak ada");
        statement.setItem(dto.getItem() != null ? dto.getItem() : "Tidak ada");
        statement.setStatus(dto.getStatus() != null ? dto.getStatus() : "Tidak ada");
        statement.setPriority(dto.getPriority() != null ? dto.getPriority() : "Tidak ada");
        statement.setAttachment(dto.getAttachment() != null ? dto.getAttachment() : "Tidak ada");
        statement.setCreatedBy(dto.getCreatedBy());
        statement.setAssignedTo(dto.getAssignedTo());
        return statement;
    }

    /**
     * Each field is written only when the request value is non-null, so this path cannot clear a
     * field back to null. The code and the creator are not touched.
     */
    private void updateEntityFromDto(Statement statement, StatementRequestDto dto) {
        if (dto.getTitle() != null) statement.setTitle(dto.getTitle());
        if (dto.getReporter() != null) statement.setReporter(dto.getReporter());
        if (dto.getDatetime() != null) statement.setDatetime(dto.getDatetime());
        if (dto.getCategory() != null) statement.setCategory(dto.getCategory());
        if (dto.getDescription() != null) statement.setDescription(dto.getDescription());
        if (dto.getInformation() != null) statement.setInformation(dto.getInformation());
        if (dto.getItem() != null) statement.setItem(dto.getItem());
        if (dto.getStatus() != null) statement.setStatus(dto.getStatus());
        if (dto.getPriority() != null) statement.setPriority(dto.getPriority());
        if (dto.getAttachment() != null) statement.setAttachment(dto.getAttachment());
        if (dto.getAssignedTo() != null) statement.setAssignedTo(dto.getAssignedTo());
    }

    /**
     * Copies every entity field, including id, timestamps and the active and deleted flags. Those
     * are not set by mapToEntity, so their values come from the entity as saved or loaded.
     */
    private StatementResponseDto mapToResponseDto(Statement statement) {
        StatementResponseDto dto = new StatementResponseDto();
        dto.setId(statement.getId());
        dto.setTitle(statement.getTitle());
        dto.setReporter(statement.getReporter());
        dto.setDatetime(statement.getDatetime());
        dto.setCategory(statement.getCategory());
        dto.setDescription(statement.getDescription());
        dto.setInformation(statement.getInformation());
        dto.setCode(statement.getCode());
        dto.setItem(statement.getItem());
        dto.setCreatedAt(statement.getCreatedAt());
        dto.setUpdatedAt(statement.getUpdatedAt());
        dto.setIsActived(statement.getIsActived());
        dto.setIsDeleted(statement.getIsDeleted());
        dto.setStatus(statement.getStatus());
        dto.setPriority(statement.getPriority());
        dto.setAttachment(statement.getAttachment());
        dto.setCreatedBy(statement.getCreatedBy());
        dto.setAssignedTo(statement.getAssignedTo());
        return dto;
    }

    private EvidenceResponseDto mapEvidenceToDto(Evidence evidence) {
        EvidenceResponseDto dto = new EvidenceResponseDto();
        dto.setId(evidence.getId());
        dto.setFilename(evidence.getFilename());
        dto.setDescription(evidence.getDescription());
        dto.setFilePath(evidence.getFilePath());
        dto.setCreatedAt(evidence.getCreatedAt());
        return dto;
    }

    // Updates the status and, when given, the information of a statement
    public Optional<StatementResponseDto> updateStatusAndInformation(UUID statementId, UpdateStatusInformationDto requestDto, UUID updatedBy) {
        // The status is overwritten with the request value, while information is replaced only
        // when the request carries it. This method saves without recording a story.
        return statementRepository.findByIdAndNotDeleted(statementId)
                .map(statement -> {
                    statement.setStatus(requestDto.getStatus());
                    if (requestDto.getInformation() != null) {
                        statement.setInformation(requestDto.getInformation());
                    }

                    Statement updatedStatement = statementRepository.save(statement);
                    return mapToResponseDto(updatedStatement);
                });
    }

    // Assigns a statement to a user
    public Optional<StatementResponseDto> assignStatement(UUID statementId, AssignStatementRequestDto requestDto, UUID assignedBy) {
        return statementRepository.findByIdAndNotDeleted(statementId)
                .map(statement -> {
                    // The assignee is always overwritten with the request value, whether or not it
                    // is null.
                    statement.setAssignedTo(requestDto.getAssignedTo());
                    if (requestDto.getInformation() != null) {
                        statement.setInformation(requestDto.getInformation());
                    }

                    // The save happens before the story is built, so the story refers to the
                    // stored statement id.
                    Statement updatedStatement = statementRepository.save(statement);
                    
                    // Auto-create story for statement assignment
                    try {
                        // The description starts with the assignee id. The information's text form
                        // is appended after " | Info: " only when the information is non-null and
                        // non-empty, so an empty information yields just the assignee part.
                        String storyDescription = "Statement assigned to user: " + requestDto.getAssignedTo();
                        if (requestDto.getInformation() != null && !requestDto.getInformation().isEmpty()) {
                            storyDescription += " | Info: " + requestDto.getInformation().toString();
                        }
                        
                        // The story is attributed to the assignedBy argument rather than to the
                        // statement's creator. Its description text is the one built above, not
                        // the fixed "System" used by the other story calls.
                        storyService.autoCreateStoryFromStatement(
                            updatedStatement.getId(), 
                            "Statement Assigned",
                            storyDescription,
                            assignedBy
                        );
                    } catch (Exception e) {
                        // Log error but don't fail the main operation
                        System.err.println("Failed to auto-create story for assignment: " + e.getMessage());
                    }
                    
                    // A failure while building or recording the story still reaches this line, so
                    // the caller receives the saved assignment.
                    return mapToResponseDto(updatedStatement);
                });
    }
}
