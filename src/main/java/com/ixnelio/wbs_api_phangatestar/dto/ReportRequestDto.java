package com.ixnelio.wbs_api_phangatestar.dto;

import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request DTO for creating and updating WBS report
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReportRequestDto {

    private String name;
    private String time;
    private String place;
    private String category;
    private String description;
    private Map<String, Object> information;
    private String item;
    private String status;
    private String attachment;

    // Set by the controller to the signed-in user
    private UUID createdBy;
}
