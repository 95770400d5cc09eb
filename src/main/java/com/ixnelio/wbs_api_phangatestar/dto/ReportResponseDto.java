/*
 * Returns a report to callers with its evidence nested as response objects, alongside the report's
 * own columns, generated code, audit timestamps and flags.
 */
package com.ixnelio.wbs_api_phangatestar.dto;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Response DTO for WBS report, with its evidence
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReportResponseDto {

    private UUID id;
    private String name;
    private String time;
    private String place;
    private String category;
    private String description;
    private Map<String, Object> information;
    private String code;
    private String item;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
    private Boolean isActived;
    private Boolean isDeleted;
    private String status;
    private String attachment;
    /**
     * ReportApiTest expects this to be the caller even when the request body names another user.
     */
    private UUID createdBy;
    /**
     * ReportApiTest expects evidence deleted through the API to be missing from this list.
     */
    private List<EvidenceResponseDto> evidences;
}
