/*
 * Returns a statement to callers: its text fields, the free-form information map, generated code,
 * status, priority, creator and assignee ids, audit timestamps and flags.
 */
package com.ixnelio.wbs_api_phangatestar.dto;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Response DTO for WBS statement
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StatementResponseDto {

    private UUID id;
    private String title;
    private String reporter;
    private String datetime;
    private String category;
    private String description;
    /**
     * Arbitrary key/value data, kept as a JSON column on the statement entity.
     */
    private Map<String, Object> information;
    private String code;
    private String item;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
    private Boolean isActived;
    private Boolean isDeleted;
    private String status;
    private String priority;
    private String attachment;
    private UUID createdBy;
    private UUID assignedTo;
}
