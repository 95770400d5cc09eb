/*
 * Serves reports over REST under /api/reports, passing every operation to ReportService and
 * wrapping results in ApiResponse. Optional and boolean results choose between 200 (201 on create)
 * and 404, and any exception raised inside a handler is logged and returned as 500 with its
 * message as detail. SecurityUtil supplies the caller's id on create, on the my-reports listing
 * and on statistics, where the admin flag is passed too, while other listings pass no identity.
 * Parameter constraints from @Validated run before a handler body, and sort field and direction
 * reach the service unchecked.
 */
package com.ixnelio.wbs_api_phangatestar.controller;

import com.ixnelio.wbs_api_phangatestar.dto.ApiResponse;
import com.ixnelio.wbs_api_phangatestar.dto.PageResponse;
import com.ixnelio.wbs_api_phangatestar.dto.ReportRequestDto;
import com.ixnelio.wbs_api_phangatestar.dto.ReportResponseDto;
import com.ixnelio.wbs_api_phangatestar.dto.ReportStatusUpdateDto;
import com.ixnelio.wbs_api_phangatestar.service.ReportService;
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
@RequestMapping("/api/reports")
@Slf4j
@Validated
public class ReportController {

    /**
     * Spring injects this field after construction, and no constructor takes it.
     */
    @Autowired
    private ReportService reportService;

    /**
     * Only createReport, getMyReports and getStatistics read it.
     */
    @Autowired
    private SecurityUtil securityUtil;

    /**
     * Create a new report
     * POST /api/reports
     */
    @PostMapping
    public ResponseEntity<ApiResponse<ReportResponseDto>> createReport(
            @Valid @RequestBody ReportRequestDto requestDto) {
        // The body has been validated before this line runs, and the assignment below overwrites
        // any createdBy the client sent, so the value handed to the service is always the caller's
        // id.
        try {
            // Pelapor adalah user yang sedang login
            requestDto.setCreatedBy(securityUtil.getCurrentUserId());
            // The service returns the DTO directly rather than an Optional, so this endpoint has
            // no 404 path and any failure ends in the 500 below.
            ReportResponseDto createdReport = reportService.createReport(requestDto);

            return ResponseEntity.status(HttpStatus.CREATED)
                    .body(ApiResponse.success("Report created successfully", createdReport));
        } catch (Exception e) {
            log.error("Error creating report", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to create report", e.getMessage()));
        }
    }

    /**
     * Get all reports with pagination and sorting
     * GET /api/reports
     */
    @GetMapping
    public ResponseEntity<ApiResponse<PageResponse<ReportResponseDto>>> getAllReports(
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // No caller identity is passed, so unlike getMyReports the controller applies no
            // per-user filter to this listing.
            PageResponse<ReportResponseDto> reports = reportService.getAllReports(page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Reports retrieved successfully", reports));
        } catch (Exception e) {
            log.error("Error retrieving reports", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve reports", e.getMessage()));
        }
    }

    /**
     * Get reports created by current user (my reports)
     * GET /api/reports/my
     */
    @GetMapping("/my")
    public ResponseEntity<ApiResponse<PageResponse<ReportResponseDto>>> getMyReports(
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // The id comes only from SecurityUtil and no user id is accepted from the request, so
            // this listing is always keyed to the caller.
            UUID currentUserId = securityUtil.getCurrentUserId();
            PageResponse<ReportResponseDto> reports = reportService.getReportsByCreatedBy(
                    currentUserId, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("My reports retrieved successfully", reports));
        } catch (Exception e) {
            log.error("Error retrieving my reports", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve my reports", e.getMessage()));
        }
    }

    /**
     * Get report statistics, all reports for an admin and own reports otherwise
     * GET /api/reports/statistics
     */
    @GetMapping("/statistics")
    public ResponseEntity<ApiResponse<ReportService.ReportStatsDto>> getStatistics() {
        try {
            // Both values are read on every request and handed over together, and the controller
            // itself does no filtering of the figures.
            ReportService.ReportStatsDto statistics = reportService.getReportStatistics(
                    securityUtil.getCurrentUserId(), securityUtil.isAdmin());
            return ResponseEntity.ok(ApiResponse.success("Statistics retrieved successfully", statistics));
        } catch (Exception e) {
            log.error("Error retrieving report statistics", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve statistics", e.getMessage()));
        }
    }

    /**
     * Get all available report status names
     * GET /api/reports/statuses
     */
    @GetMapping("/statuses")
    public ResponseEntity<ApiResponse<String[]>> getAvailableStatuses() {
        // Like /my and /statistics, this literal path wins over the /{id} template in Spring MVC
        // matching, so it never reaches getReportById, and the array from the service is returned
        // as data unchanged.
        try {
            return ResponseEntity.ok(ApiResponse.success("Statuses retrieved successfully", reportService.getAvailableStatuses()));
        } catch (Exception e) {
            log.error("Error retrieving report statuses", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve statuses", e.getMessage()));
        }
    }

    /**
     * Get report by ID, with its evidence
     * GET /api/reports/{id}
     */
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponse<ReportResponseDto>> getReportById(@PathVariable UUID id) {
        try {
            // The path value must parse as a UUID before this runs, and an empty Optional, meaning
            // no report with this id, becomes 404.
            Optional<ReportResponseDto> report = reportService.getReportById(id);

            if (report.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Report found", report.get()));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Report not found"));
            }
        } catch (Exception e) {
            log.error("Error retrieving report by ID", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve report", e.getMessage()));
        }
    }

    /**
     * Get report by code
     * GET /api/reports/code/{code}
     */
    @GetMapping("/code/{code}")
    public ResponseEntity<ApiResponse<ReportResponseDto>> getReportByCode(@PathVariable @NotBlank String code) {
        try {
            // @NotBlank rejects a whitespace-only code before this call, and on a miss the code is
            // echoed into the 404 message.
            Optional<ReportResponseDto> report = reportService.getReportByCode(code);

            if (report.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Report found", report.get()));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Report not found with code: " + code));
            }
        } catch (Exception e) {
            log.error("Error retrieving report by code", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve report", e.getMessage()));
        }
    }

    /**
     * Update report
     * PUT /api/reports/{id}
     */
    @PutMapping("/{id}")
    public ResponseEntity<ApiResponse<ReportResponseDto>> updateReport(
            @PathVariable UUID id,
            @Valid @RequestBody ReportRequestDto requestDto) {
        try {
            // Unlike createReport, this handler does not reset createdBy from SecurityUtil, so the
            // body reaches the service as received.
            Optional<ReportResponseDto> updatedReport = reportService.updateReport(id, requestDto);

            if (updatedReport.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Report updated successfully", updatedReport.get()));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Report not found"));
            }
        } catch (Exception e) {
            log.error("Error updating report", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to update report", e.getMessage()));
        }
    }

    /**
     * Delete report
     * DELETE /api/reports/{id}
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<ApiResponse<Void>> deleteReport(@PathVariable UUID id) {
        try {
            // A false result from the service becomes 404, while true gives 200 with no data
            // because success(message) leaves data null.
            boolean deleted = reportService.deleteReport(id);

            if (deleted) {
                return ResponseEntity.ok(ApiResponse.success("Report deleted successfully"));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Report not found"));
            }
        } catch (Exception e) {
            log.error("Error deleting report", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to delete report", e.getMessage()));
        }
    }

    /**
     * Search reports with keyword
     * GET /api/reports/search?keyword={keyword}
     */
    @GetMapping("/search")
    public ResponseEntity<ApiResponse<PageResponse<ReportResponseDto>>> searchReports(
            @RequestParam @NotBlank String keyword,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // keyword has no default, so a request without it fails binding before this body runs,
            // and a blank one fails @NotBlank.
            PageResponse<ReportResponseDto> reports = reportService.searchReports(keyword, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Search completed successfully", reports));
        } catch (Exception e) {
            log.error("Error searching reports", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to search reports", e.getMessage()));
        }
    }

    /**
     * Get reports by category
     * GET /api/reports/category/{category}
     */
    @GetMapping("/category/{category}")
    public ResponseEntity<ApiResponse<PageResponse<ReportResponseDto>>> getReportsByCategory(
            @PathVariable @NotBlank String category,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // category goes to the service exactly as written in the path.
            PageResponse<ReportResponseDto> reports = reportService.getReportsByCategory(category, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Reports by category retrieved successfully", reports));
        } catch (Exception e) {
            log.error("Error retrieving reports by category", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve reports by category", e.getMessage()));
        }
    }

    /**
     * Get reports by status
     * GET /api/reports/status/{status}
     */
    @GetMapping("/status/{status}")
    public ResponseEntity<ApiResponse<PageResponse<ReportResponseDto>>> getReportsByStatus(
            @PathVariable @NotBlank String status,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // status is a free string here that the controller does not check against
            // getAvailableStatuses, so any rejection or empty page comes from the service.
            PageResponse<ReportResponseDto> reports = reportService.getReportsByStatus(status, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Reports by status retrieved successfully", reports));
        } catch (Exception e) {
            log.error("Error retrieving reports by status", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve reports by status", e.getMessage()));
        }
    }

    /**
     * Toggle report active flag
     * PATCH /api/reports/{id}/toggle-status
     */
    @PatchMapping("/{id}/toggle-status")
    public ResponseEntity<ApiResponse<ReportResponseDto>> toggleReportStatus(@PathVariable UUID id) {
        try {
            // Only the active flag is touched through this route, which takes no body, while the
            // status value is changed through updateReportStatus.
            Optional<ReportResponseDto> toggledReport = reportService.toggleReportStatus(id);

            if (toggledReport.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Report active status toggled successfully", toggledReport.get()));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Report not found"));
            }
        } catch (Exception e) {
            log.error("Error toggling report status", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to toggle report status", e.getMessage()));
        }
    }

    /**
     * Update report status
     * PATCH /api/reports/{id}/status
     */
    @PatchMapping("/{id}/status")
    public ResponseEntity<ApiResponse<ReportResponseDto>> updateReportStatus(
            @PathVariable UUID id,
            @Valid @RequestBody ReportStatusUpdateDto requestDto) {
        // The status body is validated before this runs, and an empty result, read as no report
        // with this id, gives 404.
        try {
            Optional<ReportResponseDto> updatedReport = reportService.updateReportStatus(id, requestDto);

            if (updatedReport.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Report status updated successfully", updatedReport.get()));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Report not found"));
            }
        } catch (Exception e) {
            log.error("Error updating report status", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to update report status", e.getMessage()));
        }
    }
}
