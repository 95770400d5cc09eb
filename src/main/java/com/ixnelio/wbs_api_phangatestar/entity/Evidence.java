/*
 * Maps one evidence row in the evidences table, tied to a report and optionally to a statement.
 * JPA lifecycle callbacks fill a code and both timestamps on insert and refresh updatedAt on each
 * update, so callers need not set them.
 */
package com.ixnelio.wbs_api_phangatestar.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Entity untuk bukti (evidence) sebuah laporan
 */
@Entity
@Table(name = "evidences")
@Data
@NoArgsConstructor
public class Evidence {

    /**
     * Filled with a UUID by the persistence provider on insert, so it is null until the entity is
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    private UUID id;

    private String filename;
    private String typeFile;
    private Long sizeFile;

    @Column(columnDefinition = "TEXT")
    private String description;

    private String code;
    private String item;
    private String status;
    private String filePath;
    private String originalFilename;

    /**
     * Excluded from toString, equals and hashCode because Report's evidences list points back
     * here, and following both sides would recurse between the two objects.
     */
    @ManyToOne
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private Report report;

    @ManyToOne
    private Statement statement;

    // New evidence starts active and not deleted
    private Boolean isActived = true;
    private Boolean isDeleted = false;

    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

    @PrePersist
    void onCreate() {
        // Every new evidence gets a unique code when none is given
        if (code == null) code = "EVD-" + UUID.randomUUID();
        // Both timestamps take one now() value, so a fresh row has createdAt equal to updatedAt.
        createdAt = LocalDateTime.now();
        updatedAt = createdAt;
    }

    @PreUpdate
    void onUpdate() {
        updatedAt = LocalDateTime.now();
    }
}
