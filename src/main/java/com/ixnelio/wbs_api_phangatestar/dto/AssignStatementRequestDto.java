/*
 * Request body naming the user a statement is assigned to, with optional free-form extra data;
 * Lombok generates the accessors, builder and both constructors.
 */
package com.ixnelio.wbs_api_phangatestar.dto;

import jakarta.validation.constraints.NotNull;

import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request DTO for assigning WBS statement to user
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AssignStatementRequestDto {

    /**
     * The null check takes effect only when Bean Validation runs on the object.
     */
    @NotNull(message = "Assigned user ID is required")
    private UUID assignedTo;

    private Map<String, Object> information;
}
