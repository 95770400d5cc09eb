/*
 * Exposes REST endpoints under /api/statements to create, read, page through, search, filter,
 * update, assign and delete statements, passing each request to StatementService and wrapping the
 * result in ApiResponse. Every handler has the same shape: it may read the logged-in user's UUID
 * from SecurityUtil, calls one service method, and maps the outcome to a status. That is 201 on
 * create, 200 on success, 404 when an Optional comes back empty or a delete returns false, and 500
 * carrying the exception message when anything inside the try block throws. Paged listings share
 * page, size, sortBy and sortDir query parameters, which go to the service unchanged.
 */
package com.ixnelio.wbs_api_phangatestar.controller;

import com.ixnelio.wbs_api_phangatestar.dto.ApiResponse;
import com.ixnelio.wbs_api_phangatestar.dto.AssignStatementRequestDto;
import com.ixnelio.wbs_api_phangatestar.dto.PageResponse;
import com.ixnelio.wbs_api_phangatestar.dto.StatementRequestDto;
import com.ixnelio.wbs_api_phangatestar.dto.StatementResponseDto;
import com.ixnelio.wbs_api_phangatestar.dto.StatementStatisticsDto;
import com.ixnelio.wbs_api_phangatestar.dto.UpdateStatusInformationDto;
import com.ixnelio.wbs_api_phangatestar.service.StatementService;
import com.ixnelio.wbs_api_phangatestar.util.SecurityUtil;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;

import java.util.Optional;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/statements")
@Slf4j
@Validated
public class StatementController {

    /**
     * Field-injected service that does all lookups and writes; the controller keeps no state of
     * its own beyond these two references.
     */
    @Autowired
    private StatementService statementService;

    /**
     * Source of the caller's UUID, used to stamp the creator, the updater and the assigner, and to
     * scope the "my" and "assigned" listings.
     */
    @Autowired
    private SecurityUtil securityUtil;

    /**
     * Create a new statement
     * POST /api/statements
     */
    @PostMapping
    public ResponseEntity<ApiResponse<StatementResponseDto>> createStatement(
            @Valid @RequestBody StatementRequestDto requestDto) {
        // No @PreAuthorize is declared on this handler, unlike every other handler in the class.
        // Any exception, including one from getCurrentUserId, ends in the 500 branch.
        try {
            // 1. Ambil UUID user yang sedang login
            UUID currentUserId = securityUtil.getCurrentUserId();

            // 2. Set ke request DTO
            requestDto.setCreatedBy(currentUserId);

            // 3. Create statement
            StatementResponseDto createdStatement = statementService.createStatement(requestDto);

            // 201 rather than 200 marks a new resource. The body holds what the service returned,
            // not the incoming DTO, so generated fields appear only if the service fills them.
            return ResponseEntity.status(HttpStatus.CREATED)
                    .body(ApiResponse.success("Statement created successfully", createdStatement));
        } catch (Exception e) {
            // A caught exception is logged with its stack trace, but only e.getMessage() reaches
            // the client, and it may be null when the exception has no message.
            log.error("Error creating statement", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to create statement", e.getMessage()));
        }
    }

    /**
     * Get all statements with pagination and sorting
     * GET /api/statements
     */
    @GetMapping
    @PreAuthorize("hasAnyRole('ADMIN', 'VERIFIKATOR', 'MANAGER')")
    public ResponseEntity<ApiResponse<PageResponse<StatementResponseDto>>> getAllStatements(
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        // Defaults give page 0, 10 items, newest createdAt first. page=-1 or size=0 is rejected by
        // @Min before this point. sortBy and sortDir are not checked here, so a bad field name
        // fails inside the service and comes back as a 500.
        try {
            PageResponse<StatementResponseDto> statements = statementService.getAllStatements(page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Statements retrieved successfully", statements));
        } catch (Exception e) {
            log.error("Error retrieving statements", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve statements", e.getMessage()));
        }
    }

    /**
     * Get statements created by current user (my statements)
     * GET /api/statements/my
     */
    @GetMapping("/my")
    @PreAuthorize("hasAnyRole('ADMIN', 'VERIFIKATOR', 'MANAGER')")
    public ResponseEntity<ApiResponse<PageResponse<StatementResponseDto>>> getMyStatements(
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        // Uses the same paging parameters as the full listing, but the service is given the
        // caller's UUID, so each user sees only statements whose creator matches them.
        try {
            // Ambil UUID user yang sedang login
            UUID currentUserId = securityUtil.getCurrentUserId();

            // Get statements by created_by
            PageResponse<StatementResponseDto> statements = statementService.getStatementsByCreatedBy(
                    currentUserId, page, size, sortBy, sortDir);

            // An empty page is still a success. A user with no statements gets 200 with an empty
            // PageResponse, never a 404.
            return ResponseEntity.ok(ApiResponse.success("My statements retrieved successfully", statements));
        } catch (Exception e) {
            log.error("Error retrieving my statements", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve my statements", e.getMessage()));
        }
    }

    /**
     * "/assigned-to-me" is a literal path, so Spring prefers it over the "/{id}" pattern; the same
     * applies to "/my", "/verified-to-me", "/search" and "/statistics".
     */
    @GetMapping("/assigned-to-me")
    @PreAuthorize("hasAnyRole('VERIFIKATOR')")
    public ResponseEntity<ApiResponse<PageResponse<StatementResponseDto>>> getStatementsAssignedToMe(
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // The caller's UUID is the assignee filter, so two verifiers calling this see
            // different pages.
            UUID currentUserId = securityUtil.getCurrentUserId();
            PageResponse<StatementResponseDto> statements = statementService.getStatementsByAssignedTo(
                    currentUserId, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Assigned statements retrieved successfully", statements));
        } catch (Exception e) {
            log.error("Error retrieving assigned statements", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve assigned statements", e.getMessage()));
        }
    }

    /**
     * Only MANAGER may call this. Unlike "/assigned-to-me", it never reads the caller's identity.
     */
    @GetMapping("/verified-to-me")
    @PreAuthorize("hasAnyRole('MANAGER')")
    public ResponseEntity<ApiResponse<PageResponse<StatementResponseDto>>> getStatementsStatusToVerified(
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // The literal "verified" is passed as the status, so the result matches GET
            // /status/verified with the same paging; every manager gets the same list.
            PageResponse<StatementResponseDto> statements = statementService.getStatementsByStatus(
                    "verified", page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Verified statements retrieved successfully", statements));
        } catch (Exception e) {
            log.error("Error retrieving verified statements", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve verified statements", e.getMessage()));
        }
    }

    /**
     * Get statement by ID
     * GET /api/statements/{id}
     */
    @GetMapping("/{id}")
    @PreAuthorize("hasAnyRole('ADMIN', 'VERIFIKATOR', 'MANAGER')")
    public ResponseEntity<ApiResponse<StatementResponseDto>> getStatementById(@PathVariable UUID id) {
        // A path value that is not a valid UUID fails conversion before this body runs, so only
        // well-formed ids reach the service.
        try {
            Optional<StatementResponseDto> statement = statementService.getStatementById(id);

            // The service reports a missing row as an empty Optional rather than an exception, so
            // not-found is a 404 here and not the 500 branch.
            if (statement.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Statement found", statement.get()));
            } else {
                // This error call passes only a message. The 500 branches pass a message plus the
                // exception text.
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Statement not found"));
            }
        } catch (Exception e) {
            log.error("Error retrieving statement by ID", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve statement", e.getMessage()));
        }
    }

    /**
     * Get statement by code
     * GET /api/statements/code/{code}
     */
    @GetMapping("/code/{code}")
    @PreAuthorize("hasAnyRole('ADMIN', 'VERIFIKATOR', 'MANAGER')")
    public ResponseEntity<ApiResponse<StatementResponseDto>> getStatementByCode(@PathVariable @NotBlank String code) {
        // @NotBlank rejects an all-whitespace code before the lookup. A non-empty code that
        // matches nothing takes the 404 branch below.
        try {
            Optional<StatementResponseDto> statement = statementService.getStatementByCode(code);

            if (statement.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Statement found", statement.get()));
            } else {
                // The requested code is echoed back in the not-found message so the caller can see
                // which value missed.
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Statement not found with code: " + code));
            }
        } catch (Exception e) {
            log.error("Error retrieving statement by code", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve statement", e.getMessage()));
        }
    }

    /**
     * Update statement
     * PUT /api/statements/{id}
     */
    @PutMapping("/{id}")
    @PreAuthorize("hasAnyRole('ADMIN', 'VERIFIKATOR', 'MANAGER')")
    public ResponseEntity<ApiResponse<StatementResponseDto>> updateStatement(
            @PathVariable UUID id,
            @Valid @RequestBody StatementRequestDto requestDto) {
        // The body is validated with the same DTO rules as create. Unlike create, createdBy is not
        // set from the login here, so whatever the client sends is handed to the service as is.
        try {
            // Empty means the id did not match a statement. Any other failure during the update
            // throws and ends in the 500 branch, not the 404 one.
            Optional<StatementResponseDto> updatedStatement = statementService.updateStatement(id, requestDto);

            if (updatedStatement.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Statement updated successfully", updatedStatement.get()));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Statement not found"));
            }
        } catch (Exception e) {
            log.error("Error updating statement", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to update statement", e.getMessage()));
        }
    }

    /**
     * Delete statement
     * DELETE /api/statements/{id}
     */
    @DeleteMapping("/{id}")
    @PreAuthorize("hasAnyRole('ADMIN', 'VERIFIKATOR', 'MANAGER')")
    public ResponseEntity<ApiResponse<Void>> deleteStatement(@PathVariable UUID id) {
        try {
            // Deletion reports success as a boolean instead of an Optional. False is read as
            // "nothing with that id" and becomes a 404.
            boolean deleted = statementService.deleteStatement(id);

            // ApiResponse<Void> carries no data on success, only the message.
            if (deleted) {
                return ResponseEntity.ok(ApiResponse.success("Statement deleted successfully"));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Statement not found"));
            }
        } catch (Exception e) {
            log.error("Error deleting statement", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to delete statement", e.getMessage()));
        }
    }

    /**
     * Search statements with keyword
     * GET /api/statements/search?keyword={keyword}
     */
    @GetMapping("/search")
    @PreAuthorize("hasAnyRole('ADMIN', 'VERIFIKATOR', 'MANAGER')")
    public ResponseEntity<ApiResponse<PageResponse<StatementResponseDto>>> searchStatements(
            @RequestParam @NotBlank String keyword,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // keyword is required, so omitting it fails parameter binding before this method runs.
            // How the keyword is matched against statement fields is left entirely to the service.
            PageResponse<StatementResponseDto> statements = statementService.searchStatements(keyword, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Search completed successfully", statements));
        } catch (Exception e) {
            log.error("Error searching statements", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to search statements", e.getMessage()));
        }
    }

    /**
     * Get statements by category
     * GET /api/statements/category/{category}
     */
    @GetMapping("/category/{category}")
    @PreAuthorize("hasAnyRole('ADMIN', 'VERIFIKATOR', 'MANAGER')")
    public ResponseEntity<ApiResponse<PageResponse<StatementResponseDto>>> getStatementsByCategory(
            @PathVariable @NotBlank String category,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // The category path segment is passed through as a raw string, so spelling and case
            // must match what the service expects; an unknown category yields an empty page, not
            // an error.
            PageResponse<StatementResponseDto> statements = statementService.getStatementsByCategory(category, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Statements by category retrieved successfully", statements));
        } catch (Exception e) {
            log.error("Error retrieving statements by category", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve statements by category", e.getMessage()));
        }
    }

    /**
     * Get statements by status
     * GET /api/statements/status/{status}
     */
    @GetMapping("/status/{status}")
    @PreAuthorize("hasAnyRole('ADMIN', 'VERIFIKATOR', 'MANAGER')")
    public ResponseEntity<ApiResponse<PageResponse<StatementResponseDto>>> getStatementsByStatus(
            @PathVariable @NotBlank String status,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // Any status string is accepted here. "/verified-to-me" is the same query with the
            // status fixed to "verified" and a narrower role check.
            PageResponse<StatementResponseDto> statements = statementService.getStatementsByStatus(status, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Statements by status retrieved successfully", statements));
        } catch (Exception e) {
            log.error("Error retrieving statements by status", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve statements by status", e.getMessage()));
        }
    }

    /**
     * Get statements by priority
     * GET /api/statements/priority/{priority}
     */
    @GetMapping("/priority/{priority}")
    @PreAuthorize("hasAnyRole('ADMIN', 'VERIFIKATOR', 'MANAGER')")
    public ResponseEntity<ApiResponse<PageResponse<StatementResponseDto>>> getStatementsByPriority(
            @PathVariable @NotBlank String priority,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // As with category and status, priority is forwarded as a free string with no list of
            // allowed values in this controller.
            PageResponse<StatementResponseDto> statements = statementService.getStatementsByPriority(priority, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Statements by priority retrieved successfully", statements));
        } catch (Exception e) {
            log.error("Error retrieving statements by priority", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve statements by priority", e.getMessage()));
        }
    }

    /**
     * Get statistics
     * GET /api/statements/statistics
     */
    @GetMapping("/statistics")
    @PreAuthorize("hasAnyRole('ADMIN', 'VERIFIKATOR', 'MANAGER')")
    public ResponseEntity<ApiResponse<StatementStatisticsDto>> getStatistics() {
        try {
            // Takes no parameters and no user identity, so every permitted caller receives the
            // same figures.
            StatementStatisticsDto statistics = statementService.getStatistics();
            return ResponseEntity.ok(ApiResponse.success("Statistics retrieved successfully", statistics));
        } catch (Exception e) {
            log.error("Error retrieving statistics", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve statistics", e.getMessage()));
        }
    }

    /**
     * PATCH on a sub-path changes only the status and the extra information in
     * UpdateStatusInformationDto, leaving the rest of the statement to the full PUT above.
     */
    @PatchMapping("/{id}/status")
    @PreAuthorize("hasAnyRole('ADMIN', 'VERIFIKATOR', 'MANAGER')")
    public ResponseEntity<ApiResponse<StatementResponseDto>> updateStatusAndInformation(
            @PathVariable UUID id,
            @Valid @RequestBody UpdateStatusInformationDto requestDto) {
        try {
            // The acting user is read from the login and passed separately, so the request body
            // cannot name who made the change.
            UUID updatedBy = securityUtil.getCurrentUserId();
            // The returned Optional is empty when no statement has this id, which maps to 404
            // below. Any other failure inside the call ends in the 500 branch.
            Optional<StatementResponseDto> updatedStatement = statementService.updateStatusAndInformation(id, requestDto, updatedBy);

            if (updatedStatement.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Status and information updated successfully", updatedStatement.get()));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Statement not found"));
            }
        } catch (Exception e) {
            log.error("Error updating status and information", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to update status and information", e.getMessage()));
        }
    }

    /**
     * Uses PUT on a sub-path and is open to ADMIN, VERIFIKATOR and MANAGER, so the chosen assignee
     * can later list the statement through "/assigned-to-me".
     */
    @PutMapping("/{id}/assign")
    @PreAuthorize("hasAnyRole('ADMIN', 'VERIFIKATOR', 'MANAGER')")
    public ResponseEntity<ApiResponse<StatementResponseDto>> assignStatement(
            @PathVariable UUID id,
            @Valid @RequestBody AssignStatementRequestDto requestDto) {
        try {
            // Who does the assigning comes from the login, while the target is taken from
            // AssignStatementRequestDto. The service receives both plus the path id.
            UUID assignedBy = securityUtil.getCurrentUserId();
            Optional<StatementResponseDto> assignedStatement = statementService.assignStatement(id, requestDto, assignedBy);

            if (assignedStatement.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Statement assigned successfully", assignedStatement.get()));
            } else {
                // Same 404 mapping as the other Optional-returning handlers: an empty result is
                // treated as a missing statement, whatever the service's reason for returning
                // empty.
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Statement not found"));
            }
        } catch (Exception e) {
            // Failures such as an unresolved current user or a service exception land here and are
            // reported as 500 with the exception text.
            log.error("Error assigning statement", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to assign statement", e.getMessage()));
        }
    }
}
