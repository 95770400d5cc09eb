package com.ixnelio.wbs_api_phangatestar.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request DTO for updating the status of WBS report
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReportStatusUpdateDto {

    private String status;
}
