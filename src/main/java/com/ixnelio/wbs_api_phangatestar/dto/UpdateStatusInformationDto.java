package com.ixnelio.wbs_api_phangatestar.dto;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request DTO for updating the status and information of WBS statement
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UpdateStatusInformationDto {

    private String status;

    // Left as it is on the statement when missing
    private Map<String, Object> information;
}
