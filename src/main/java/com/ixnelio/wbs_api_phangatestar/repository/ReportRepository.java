/*
 * Spring Data repository for Report rows in which every query excludes rows whose isDeleted flag
 * is set, treating them as soft-deleted. It offers whole-table, single-row and filtered page reads
 * plus count queries, and the paged variants take their size and sort from the Pageable.
 */
package com.ixnelio.wbs_api_phangatestar.repository;

import com.ixnelio.wbs_api_phangatestar.entity.Report;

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
public interface ReportRepository extends JpaRepository<Report, UUID> {

    @Query("SELECT r FROM Report r WHERE r.isDeleted = false")
    List<Report> findAllActive();

    @Query("SELECT r FROM Report r WHERE r.isDeleted = false")
    Page<Report> findAllActive(Pageable pageable);

    /**
     * An empty result covers both a missing id and a soft-deleted report.
     */
    @Query("SELECT r FROM Report r WHERE r.id = :id AND r.isDeleted = false")
    Optional<Report> findByIdAndNotDeleted(@Param("id") UUID id);

    @Query("SELECT r FROM Report r WHERE r.code = :code AND r.isDeleted = false")
    Optional<Report> findByCodeAndNotDeleted(@Param("code") String code);

    /**
     * Matches the keyword anywhere in name, category or status, ignoring case, so "audit" matches
     * a name "Internal Audit Cabang".
     */
    @Query("SELECT r FROM Report r WHERE r.isDeleted = false AND " +
           "(LOWER(r.name) LIKE LOWER(CONCAT('%', :keyword, '%')) OR " +
           "LOWER(r.category) LIKE LOWER(CONCAT('%', :keyword, '%')) OR " +
           "LOWER(r.status) LIKE LOWER(CONCAT('%', :keyword, '%')))")
    Page<Report> searchReports(@Param("keyword") String keyword,
            Pageable pageable);

    @Query("SELECT r FROM Report r WHERE r.category = :category AND r.isDeleted = false")
    Page<Report> findByCategoryAndNotDeleted(@Param("category") String category,
            Pageable pageable);

    /**
     * Status must equal the stored string exactly, with no trimming or lowercasing, so a partial
     * value matches nothing.
     */
    @Query("SELECT r FROM Report r WHERE r.status = :status AND r.isDeleted = false")
    Page<Report> findByStatusAndNotDeleted(@Param("status") String status,
            Pageable pageable);

    /**
     * Filters on isDeleted only, not on isActived, so this page's total can differ from
     * countActiveReportsByUser for the same user.
     */
    @Query("SELECT r FROM Report r WHERE r.createdBy = :createdBy AND r.isDeleted = false")
    Page<Report> findByCreatedByAndNotDeleted(@Param("createdBy") UUID createdBy,
            Pageable pageable);

    /**
     * Counts by isDeleted alone, while countAllActiveReports also requires isActived, so the two
     * totals differ whenever a kept report is deactivated.
     */
    @Query("SELECT COUNT(r) FROM Report r WHERE r.isDeleted = false")
    Long countActiveReports();

    // Count active reports by user
    @Query("SELECT COUNT(r) FROM Report r WHERE r.createdBy = :userId AND r.isDeleted = false AND r.isActived = true")
    Long countActiveReportsByUser(@Param("userId") UUID userId);

    // Count all active reports
    @Query("SELECT COUNT(r) FROM Report r WHERE r.isDeleted = false AND r.isActived = true")
    Long countAllActiveReports();

    // Count reports by status
    @Query("SELECT COUNT(r) FROM Report r WHERE r.status = :status AND r.isDeleted = false")
    Long countByStatus(@Param("status") String status);
}
