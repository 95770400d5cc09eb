/*
 * Carries one evidence record back to API callers. Its links are held as plain values rather than
 * nested objects: the report's id and name, and the statement's id. The other fields mirror the
 * evidence entity's own columns.
 */
package com.ixnelio.wbs_api_phangatestar.dto;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Response DTO for evidence
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EvidenceResponseDto {

    private UUID id;
    private String filename;
    private String typeFile;
    private Long sizeFile;
    private String description;
    private String code;
    private String item;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
    private Boolean isActived;
    private Boolean isDeleted;
    private String status;
    private String filePath;
    private String originalFilename;
    private UUID reportId;
    /**
     * EvidenceApiTest expects this to be the linked report's name.
     */
    private String reportName;
    private UUID statementId;
}
