/*
 * Returns one story, an entry in a statement's activity history. StoryService.mapToResponseDto
 * fills every field and replaces the statement link with its id.
 */
package com.ixnelio.wbs_api_phangatestar.dto;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Response DTO for story
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StoryResponseDto {

    private UUID id;
    private String code;
    /**
     * Null when the story has no linked statement.
     */
    private UUID statementId;
    private String action;
    private String actor;
    private String status;
    private String note;
    private UUID createdBy;
    private Boolean isDeleted;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
}
