/*
 * Spring Data repository for Statement rows in which every query hides rows flagged isDeleted.
 * Reads come as full lists, single-row Optionals or Pageable-driven pages filtered by category,
 * status, priority, creator or assignee, alongside count queries. None of these queries look at an
 * isActived flag.
 */
package com.ixnelio.wbs_api_phangatestar.repository;

import com.ixnelio.wbs_api_phangatestar.entity.Statement;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Repository untuk entity Statement
 */
@Repository
public interface StatementRepository extends JpaRepository<Statement, UUID> {

    @Query("SELECT s FROM Statement s WHERE s.isDeleted = false")
    List<Statement> findAllActive();

    @Query("SELECT s FROM Statement s WHERE s.isDeleted = false")
    Page<Statement> findAllActive(Pageable pageable);

    @Query("SELECT s FROM Statement s WHERE s.id = :id AND s.isDeleted = false")
    Optional<Statement> findByIdAndNotDeleted(@Param("id") UUID id);

    /**
     * Declared to return at most one row, so if more than one non-deleted statement shares a code,
     * Spring Data throws instead of picking one.
     */
    @Query("SELECT s FROM Statement s WHERE s.code = :code AND s.isDeleted = false")
    Optional<Statement> findByCodeAndNotDeleted(@Param("code") String code);

    /**
     * The widest search in these repositories: each of five columns is lowercased and checked for
     * the keyword wrapped in %, so "tinggi" matches a priority "Tinggi" as well as any title or
     * description that contains it.
     */
    @Query("SELECT s FROM Statement s WHERE s.isDeleted = false AND " +
           "(LOWER(s.title) LIKE LOWER(CONCAT('%', :keyword, '%')) OR " +
           "LOWER(s.category) LIKE LOWER(CONCAT('%', :keyword, '%')) OR " +
           "LOWER(s.status) LIKE LOWER(CONCAT('%', :keyword, '%')) OR " +
           "LOWER(s.priority) LIKE LOWER(CONCAT('%', :keyword, '%')) OR " +
           "LOWER(s.description) LIKE LOWER(CONCAT('%', :keyword, '%')))")
    Page<Statement> searchStatements(@Param("keyword") String keyword, Pageable pageable);

    @Query("SELECT s FROM Statement s WHERE s.category = :category AND s.isDeleted = false")
    Page<Statement> findByCategoryAndNotDeleted(@Param("category") String category, Pageable pageable);

    @Query("SELECT s FROM Statement s WHERE s.status = :status AND s.isDeleted = false")
    Page<Statement> findByStatusAndNotDeleted(@Param("status") String status, Pageable pageable);

    @Query("SELECT s FROM Statement s WHERE s.priority = :priority AND s.isDeleted = false")
    Page<Statement> findByPriorityAndNotDeleted(@Param("priority") String priority, Pageable pageable);

    @Query("SELECT s FROM Statement s WHERE s.createdBy = :userId AND s.isDeleted = false")
    Page<Statement> findByCreatedByAndNotDeleted(@Param("userId") UUID userId, Pageable pageable);

    /**
     * Creator and assignee are separate columns, so a statement assigned to its own creator shows
     * up both here and in the creator page above.
     */
    @Query("SELECT s FROM Statement s WHERE s.assignedTo = :userId AND s.isDeleted = false")
    Page<Statement> findByAssignedToAndNotDeleted(@Param("userId") UUID userId, Pageable pageable);

    // Statistical queries
    @Query("SELECT COUNT(s) FROM Statement s WHERE s.isDeleted = false")
    long countActive();

    /**
     * A primitive long works because COUNT always yields one row; the result is 0 when nothing
     * matches the exact status string.
     */
    @Query("SELECT COUNT(s) FROM Statement s WHERE s.status = :status AND s.isDeleted = false")
    long countByStatus(@Param("status") String status);

    /**
     * Priority must equal the stored value exactly; the keyword search above is the only
     * case-insensitive path in this repository.
     */
    @Query("SELECT COUNT(s) FROM Statement s WHERE s.priority = :priority AND s.isDeleted = false")
    long countByPriority(@Param("priority") String priority);
}
