package com.ixnelio.wbs_api_phangatestar.dto;

import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request DTO for creating and updating WBS statement
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StatementRequestDto {

    private String title;
    private String reporter;
    private String datetime;
    private String category;
    private String description;
    private Map<String, Object> information;
    private String code;
    private String item;
    private String status;
    private String priority;
    private String attachment;

    // Set by the controller to the signed-in user
    private UUID createdBy;

    private UUID assignedTo;
}
