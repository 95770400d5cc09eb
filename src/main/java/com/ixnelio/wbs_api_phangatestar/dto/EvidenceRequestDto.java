package com.ixnelio.wbs_api_phangatestar.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request DTO for creating and updating evidence
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EvidenceRequestDto {

    // The report the evidence belongs to
    private UUID reportId;

    // Optional; links the evidence to this statement too
    private UUID statementId;

    private String filename;
    private String typeFile;
    private Long sizeFile;
    private String description;
    private String item;
    private String status;
    private String filePath;
    private String originalFilename;
}
