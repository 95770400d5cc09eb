/*
 * Spring Data repository for Evidence rows whose JPQL queries all skip rows flagged isDeleted, so
 * soft-deleted evidence stays stored but cannot be read through these methods. Lookups by id,
 * code, parent report or statement, file type and status come in list and paged forms, and the
 * paged forms take their page size and sort from the Pageable. A second, stricter idea of active
 * also requires isActived, and only the per-user and all-active page queries use it.
 */
package com.ixnelio.wbs_api_phangatestar.repository;

import com.ixnelio.wbs_api_phangatestar.entity.Evidence;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface EvidenceRepository extends JpaRepository<Evidence, UUID> {

    @Query("SELECT e FROM Evidence e WHERE e.isDeleted = false")
    List<Evidence> findAllActive();

    @Query("SELECT e FROM Evidence e WHERE e.isDeleted = false")
    Page<Evidence> findAllActive(Pageable pageable);

    /**
     * Returns an empty Optional both for an unknown id and for a soft-deleted row, so callers
     * cannot tell the two cases apart.
     */
    @Query("SELECT e FROM Evidence e WHERE e.id = :id AND e.isDeleted = false")
    Optional<Evidence> findByIdAndNotDeleted(@Param("id") UUID id);

    @Query("SELECT e FROM Evidence e WHERE e.code = :code AND e.isDeleted = false")
    Optional<Evidence> findByCodeAndNotDeleted(@Param("code") String code);

    /**
     * The path e.report.id compares against the linked report's key, so evidence with no report
     * never matches.
     */
    @Query("SELECT e FROM Evidence e WHERE e.report.id = :reportId AND e.isDeleted = false")
    List<Evidence> findByReportIdAndNotDeleted(@Param("reportId") UUID reportId);

    @Query("SELECT e FROM Evidence e WHERE e.report.id = :reportId AND e.isDeleted = false")
    Page<Evidence> findByReportIdAndNotDeleted(@Param("reportId") UUID reportId,
            Pageable pageable);

    @Query("SELECT e FROM Evidence e WHERE e.statement.id = :statementId AND e.isDeleted = false")
    List<Evidence> findByStatementIdAndNotDeleted(@Param("statementId") UUID statementId);

    @Query("SELECT e FROM Evidence e WHERE e.statement.id = :statementId AND e.isDeleted = false")
    Page<Evidence> findByStatementIdAndNotDeleted(@Param("statementId") UUID statementId,
            Pageable pageable);

    /**
     * The keyword is wrapped in % on both sides and both sides are lowercased, so "scan" matches a
     * filename "KTP_Scan.pdf"; a row qualifies if any one of the three text columns contains the
     * keyword.
     */
    @Query("SELECT e FROM Evidence e WHERE e.isDeleted = false AND " +
           "(LOWER(e.filename) LIKE LOWER(CONCAT('%', :keyword, '%')) OR " +
           "LOWER(e.description) LIKE LOWER(CONCAT('%', :keyword, '%')) OR " +
           "LOWER(e.originalFilename) LIKE LOWER(CONCAT('%', :keyword, '%')))")
    Page<Evidence> searchEvidences(@Param("keyword") String keyword,
            Pageable pageable);

    /**
     * Exact equality with no lowercasing, unlike searchEvidences, so the type string must match
     * the stored value as is.
     */
    @Query("SELECT e FROM Evidence e WHERE e.typeFile = :typeFile AND e.isDeleted = false")
    Page<Evidence> findByTypeFileAndNotDeleted(@Param("typeFile") String typeFile,
            Pageable pageable);

    @Query("SELECT e FROM Evidence e WHERE e.status = :status AND e.isDeleted = false")
    Page<Evidence> findByStatusAndNotDeleted(@Param("status") String status,
            Pageable pageable);

    /**
     * Counts by the isDeleted flag alone and ignores isActived, unlike findAllActiveEvidences.
     */
    @Query("SELECT COUNT(e) FROM Evidence e WHERE e.report.id = :reportId AND e.isDeleted = false")
    Long countByReportId(@Param("reportId") UUID reportId);

    @Query("SELECT COUNT(e) FROM Evidence e WHERE e.isDeleted = false")
    Long countActiveEvidences();

    // Get active evidences by user (through report ownership)
    @Query("SELECT e FROM Evidence e WHERE e.isDeleted = false AND e.isActived = true AND e.report.createdBy = :userId")
    Page<Evidence> findActiveEvidencesByUser(@Param("userId") UUID userId, Pageable pageable);

    // Get all active evidences
    @Query("SELECT e FROM Evidence e WHERE e.isDeleted = false AND e.isActived = true")
    Page<Evidence> findAllActiveEvidences(Pageable pageable);

    // Get evidences by report and type file
    @Query("SELECT e FROM Evidence e WHERE e.report.id = :reportId AND e.typeFile = :typeFile AND e.isDeleted = false")
    List<Evidence> findByReportIdAndTypeFileAndNotDeleted(@Param("reportId") UUID reportId, @Param("typeFile") String typeFile);

}
