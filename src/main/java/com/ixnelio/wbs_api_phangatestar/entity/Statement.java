/*
 * Maps one WBS statement in the statements table, holding its text fields, a JSON information map,
 * status, priority, and creator and assignee ids. Unlike Report and Evidence, its insert callback
 * fills only the timestamps, so code stays whatever the caller set, possibly null.
 */
package com.ixnelio.wbs_api_phangatestar.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

/**
 * Entity untuk statement WBS
 */
@Entity
@Table(name = "statements")
@Data
@NoArgsConstructor
public class Statement {

    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    private UUID id;

    private String title;
    private String reporter;
    private String datetime;
    private String category;

    @Column(columnDefinition = "TEXT")
    private String description;

    @JdbcTypeCode(SqlTypes.JSON)
    private Map<String, Object> information;

    private String code;
    private String item;
    private String status;
    private String priority;
    private String attachment;
    private UUID createdBy;
    /**
     * Both user ids are kept as plain UUID values rather than entity relations.
     */
    private UUID assignedTo;

    // New statements start active and not deleted
    private Boolean isActived = true;
    private Boolean isDeleted = false;

    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

    @PrePersist
    void onCreate() {
        // createdAt and updatedAt come from one now() call, so they match on insert; onUpdate
        // later moves only updatedAt.
        createdAt = LocalDateTime.now();
        updatedAt = createdAt;
    }

    @PreUpdate
    void onUpdate() {
        updatedAt = LocalDateTime.now();
    }
}
