/*
 * Maps one WBS report in the reports table, with a free-form information map stored as JSON and
 * the list of its evidence. The evidence side owns the link through mappedBy, so adding to
 * evidences here alone writes no foreign key. On insert a code prefixed RPT- is filled when
 * missing, along with both timestamps; each update refreshes updatedAt.
 */
package com.ixnelio.wbs_api_phangatestar.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

/**
 * Entity untuk laporan WBS beserta bukti-buktinya
 */
@Entity
@Table(name = "reports")
@Data
@NoArgsConstructor
public class Report {

    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    private UUID id;

    private String name;
    private String time;
    private String place;
    private String category;

    @Column(columnDefinition = "TEXT")
    private String description;

    /**
     * Stored as a JSON column through Hibernate's JSON type mapping.
     */
    @JdbcTypeCode(SqlTypes.JSON)
    private Map<String, Object> information;

    private String code;
    private String item;
    private String status;
    private String attachment;
    /**
     * A plain user UUID, not an entity relation.
     */
    private UUID createdBy;

    // New reports start active and not deleted
    private Boolean isActived = true;
    private Boolean isDeleted = false;

    /**
     * Read-only side of Evidence.report. It is excluded from toString, equals and hashCode so
     * these do not recurse through the evidence back to this report.
     */
    @OneToMany(mappedBy = "report")
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private List<Evidence> evidences;

    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

    @PrePersist
    void onCreate() {
        // Every new report gets a unique code when none is given
        if (code == null) code = "RPT-" + UUID.randomUUID();
        createdAt = LocalDateTime.now();
        updatedAt = createdAt;
    }

    @PreUpdate
    void onUpdate() {
        updatedAt = LocalDateTime.now();
    }
}
