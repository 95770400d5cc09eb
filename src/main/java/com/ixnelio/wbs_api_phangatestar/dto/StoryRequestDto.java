package com.ixnelio.wbs_api_phangatestar.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request DTO for creating and updating story
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StoryRequestDto {

    // Optional; a unique code is generated when missing
    private String code;

    // Optional; links the story to this statement
    private UUID statementId;

    private String action;
    private String actor;
    private String status;
    private String note;

    // Set by the controller to the signed-in user
    private UUID createdBy;
}
