/*
 * Serves evidence records over REST under /api/evidences, with each handler passing its arguments
 * to EvidenceService and wrapping the result in ApiResponse. An Optional or boolean from the
 * service decides between success (200, or 201 on create) and 404. Any exception raised inside a
 * handler body is logged and returned as 500, with the exception message as the detail.
 * SecurityUtil is used only by the unfiltered listing, which passes the caller's id and admin flag
 * to the service. Because the class is @Validated, the @Min and @NotBlank parameter constraints
 * are checked before a handler body runs, while sort field and direction reach the service
 * unchecked.
 */
package com.ixnelio.wbs_api_phangatestar.controller;

import com.ixnelio.wbs_api_phangatestar.dto.ApiResponse;
import com.ixnelio.wbs_api_phangatestar.dto.EvidenceRequestDto;
import com.ixnelio.wbs_api_phangatestar.dto.EvidenceResponseDto;
import com.ixnelio.wbs_api_phangatestar.dto.PageResponse;
import com.ixnelio.wbs_api_phangatestar.service.EvidenceService;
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
@RequestMapping("/api/evidences")
@Slf4j
@Validated
public class EvidenceController {

    /**
     * Spring injects this field after construction, so a controller built with new outside the
     * application context has it null.
     */
    @Autowired
    private EvidenceService evidenceService;

    /**
     * Supplies the caller's identity and admin flag, and only getAllEvidences reads it.
     */
    @Autowired
    private SecurityUtil securityUtil;

    /**
     * Create evidence for a report, and optionally a statement
     * POST /api/evidences
     */
    @PostMapping
    public ResponseEntity<ApiResponse<EvidenceResponseDto>> createEvidence(
            @Valid @RequestBody EvidenceRequestDto requestDto) {
        // A failing @Valid body, a bad UUID in the path and a broken parameter constraint are all
        // raised before this method runs, so this catch only sees exceptions thrown by the
        // statements inside it.
        try {
            Optional<EvidenceResponseDto> createdEvidence = evidenceService.createEvidence(requestDto);

            // An empty result from the service is answered as a missing report, not a missing
            // evidence, as the 404 message below shows.
            if (createdEvidence.isPresent()) {
                return ResponseEntity.status(HttpStatus.CREATED)
                        .body(ApiResponse.success("Evidence created successfully", createdEvidence.get()));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Report not found"));
            }
        } catch (Exception e) {
            log.error("Error creating evidence", e);
            // Any exception becomes 500 with e.getMessage() as the error detail, which is null
            // when the exception was created without a message.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to create evidence", e.getMessage()));
        }
    }

    /**
     * Get all evidence with pagination: an admin sees all, anyone else the evidence of their own reports
     * GET /api/evidences
     */
    @GetMapping
    public ResponseEntity<ApiResponse<PageResponse<EvidenceResponseDto>>> getAllEvidences(
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // Both identity values are read through SecurityUtil on every request and sent with
            // the paging values, so a call with no query string passes page 0, size 10, sort
            // createdAt, direction desc.
            PageResponse<EvidenceResponseDto> evidences = evidenceService.getAllEvidences(
                    page, size, sortBy, sortDir, securityUtil.getCurrentUserId(), securityUtil.isAdmin());
            return ResponseEntity.ok(ApiResponse.success("Evidences retrieved successfully", evidences));
        } catch (Exception e) {
            log.error("Error retrieving evidences", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve evidences", e.getMessage()));
        }
    }

    /**
     * Get evidence statistics
     * GET /api/evidences/statistics
     */
    @GetMapping("/statistics")
    public ResponseEntity<ApiResponse<EvidenceService.EvidenceStatsDto>> getStatistics() {
        // A request to /statistics reaches this handler and not getEvidenceById, because Spring
        // MVC ranks literal path segments above the {id} template.
        try {
            // Unlike the listing, this call passes no caller identity, so the controller applies
            // no per-user scope to these figures.
            EvidenceService.EvidenceStatsDto statistics = evidenceService.getEvidenceStatistics();
            return ResponseEntity.ok(ApiResponse.success("Statistics retrieved successfully", statistics));
        } catch (Exception e) {
            log.error("Error retrieving evidence statistics", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve statistics", e.getMessage()));
        }
    }

    /**
     * Get evidence statistics of one report
     * GET /api/evidences/statistics/report/{reportId}
     */
    @GetMapping("/statistics/report/{reportId}")
    public ResponseEntity<ApiResponse<EvidenceService.EvidenceStatsDto>> getStatisticsByReport(@PathVariable UUID reportId) {
        try {
            // This handler has no empty case, so whatever the service returns for the report id is
            // sent with 200 unless the service throws.
            EvidenceService.EvidenceStatsDto statistics = evidenceService.getEvidenceStatisticsByReport(reportId);
            return ResponseEntity.ok(ApiResponse.success("Statistics by report retrieved successfully", statistics));
        } catch (Exception e) {
            log.error("Error retrieving evidence statistics by report", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve statistics by report", e.getMessage()));
        }
    }

    /**
     * Get evidence by ID
     * GET /api/evidences/{id}
     */
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponse<EvidenceResponseDto>> getEvidenceById(@PathVariable UUID id) {
        try {
            Optional<EvidenceResponseDto> evidence = evidenceService.getEvidenceById(id);

            // Only presence decides the answer: an empty Optional gives 404, and a value gives 200
            // with the DTO as data.
            if (evidence.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Evidence found", evidence.get()));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Evidence not found"));
            }
        } catch (Exception e) {
            log.error("Error retrieving evidence by ID", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve evidence", e.getMessage()));
        }
    }

    /**
     * Get evidence by code
     * GET /api/evidences/code/{code}
     */
    @GetMapping("/code/{code}")
    public ResponseEntity<ApiResponse<EvidenceResponseDto>> getEvidenceByCode(@PathVariable @NotBlank String code) {
        try {
            // @NotBlank rejects a code made only of whitespace, such as a single encoded space,
            // before this call is reached.
            Optional<EvidenceResponseDto> evidence = evidenceService.getEvidenceByCode(code);

            if (evidence.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Evidence found", evidence.get()));
            } else {
                // The requested code is echoed into the message, so code abc gives "Evidence not
                // found with code: abc".
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Evidence not found with code: " + code));
            }
        } catch (Exception e) {
            log.error("Error retrieving evidence by code", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve evidence", e.getMessage()));
        }
    }

    /**
     * Get evidence of a report
     * GET /api/evidences/report/{reportId}
     */
    @GetMapping("/report/{reportId}")
    public ResponseEntity<ApiResponse<PageResponse<EvidenceResponseDto>>> getEvidencesByReportId(
            @PathVariable UUID reportId,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // Paging and sorting are forwarded as received, and the result is always wrapped as
            // 200 unless the service throws, so an unknown report yields whatever page the service
            // returns rather than 404.
            PageResponse<EvidenceResponseDto> evidences = evidenceService.getEvidencesByReportId(
                    reportId, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Evidences by report retrieved successfully", evidences));
        } catch (Exception e) {
            log.error("Error retrieving evidences by report", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve evidences by report", e.getMessage()));
        }
    }

    /**
     * Get evidence of a statement
     * GET /api/evidences/statement/{statementId}
     */
    @GetMapping("/statement/{statementId}")
    public ResponseEntity<ApiResponse<PageResponse<EvidenceResponseDto>>> getEvidencesByStatementId(
            @PathVariable UUID statementId,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // Same paging contract as the per-report listing, keyed by statement id instead.
            PageResponse<EvidenceResponseDto> evidences = evidenceService.getEvidencesByStatementId(
                    statementId, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Evidences by statement retrieved successfully", evidences));
        } catch (Exception e) {
            log.error("Error retrieving evidences by statement", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve evidences by statement", e.getMessage()));
        }
    }

    /**
     * Update evidence, also moving it to another report
     * PUT /api/evidences/{id}
     */
    @PutMapping("/{id}")
    public ResponseEntity<ApiResponse<EvidenceResponseDto>> updateEvidence(
            @PathVariable UUID id,
            @Valid @RequestBody EvidenceRequestDto requestDto) {
        try {
            // The body has the same type as on create and is validated the same way before being
            // passed whole with the path id.
            Optional<EvidenceResponseDto> updatedEvidence = evidenceService.updateEvidence(id, requestDto);

            if (updatedEvidence.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Evidence updated successfully", updatedEvidence.get()));
            } else {
                // One 404 covers both cases because the empty Optional does not say whether the
                // evidence or the target report was missing.
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Evidence or report not found"));
            }
        } catch (Exception e) {
            log.error("Error updating evidence", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to update evidence", e.getMessage()));
        }
    }

    /**
     * Delete evidence
     * DELETE /api/evidences/{id}
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<ApiResponse<Void>> deleteEvidence(@PathVariable UUID id) {
        try {
            // A false result, read as no evidence with this id, gives 404, while true gives 200
            // with no data because success(message) leaves data null.
            boolean deleted = evidenceService.deleteEvidence(id);

            if (deleted) {
                return ResponseEntity.ok(ApiResponse.success("Evidence deleted successfully"));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Evidence not found"));
            }
        } catch (Exception e) {
            log.error("Error deleting evidence", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to delete evidence", e.getMessage()));
        }
    }

    /**
     * Search evidence with keyword
     * GET /api/evidences/search?keyword={keyword}
     */
    @GetMapping("/search")
    public ResponseEntity<ApiResponse<PageResponse<EvidenceResponseDto>>> searchEvidences(
            @RequestParam @NotBlank String keyword,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        // keyword has no default, so a request without it fails parameter binding before this body
        // runs, and a blank value fails @NotBlank.
        try {
            PageResponse<EvidenceResponseDto> evidences = evidenceService.searchEvidences(keyword, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Search completed successfully", evidences));
        } catch (Exception e) {
            log.error("Error searching evidences", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to search evidences", e.getMessage()));
        }
    }

    /**
     * Get evidence by file type
     * GET /api/evidences/type/{fileType}
     */
    @GetMapping("/type/{fileType}")
    public ResponseEntity<ApiResponse<PageResponse<EvidenceResponseDto>>> getEvidencesByFileType(
            @PathVariable @NotBlank String fileType,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // fileType is forwarded exactly as written in the path, with no trimming or case
            // change here.
            PageResponse<EvidenceResponseDto> evidences = evidenceService.getEvidencesByFileType(fileType, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Evidences by file type retrieved successfully", evidences));
        } catch (Exception e) {
            log.error("Error retrieving evidences by file type", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve evidences by file type", e.getMessage()));
        }
    }

    /**
     * Toggle evidence active flag
     * PATCH /api/evidences/{id}/toggle-status
     */
    @PatchMapping("/{id}/toggle-status")
    public ResponseEntity<ApiResponse<EvidenceResponseDto>> toggleEvidenceStatus(@PathVariable UUID id) {
        try {
            // The DTO the service returns is sent back as data, and an empty result is read as no
            // evidence with this id.
            Optional<EvidenceResponseDto> toggledEvidence = evidenceService.toggleEvidenceStatus(id);

            if (toggledEvidence.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Evidence active status toggled successfully", toggledEvidence.get()));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Evidence not found"));
            }
        } catch (Exception e) {
            log.error("Error toggling evidence status", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to toggle evidence status", e.getMessage()));
        }
    }
}
