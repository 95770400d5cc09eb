/*
 * Spring Data repository for Story entries linked to statements, with every query skipping
 * soft-deleted rows. Reads by id, code, parent statement, action, actor, status or creator return
 * Optionals, lists or Pageable-driven pages. Count queries give the overall total and the
 * per-statement and per-action totals.
 */
package com.ixnelio.wbs_api_phangatestar.repository;

import com.ixnelio.wbs_api_phangatestar.entity.Story;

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
public interface StoryRepository extends JpaRepository<Story, UUID> {

    @Query("SELECT s FROM Story s WHERE s.isDeleted = false")
    List<Story> findAllActive();

    @Query("SELECT s FROM Story s WHERE s.isDeleted = false")
    Page<Story> findAllActive(Pageable pageable);

    @Query("SELECT s FROM Story s WHERE s.id = :id AND s.isDeleted = false")
    Optional<Story> findByIdAndNotDeleted(@Param("id") UUID id);

    @Query("SELECT s FROM Story s WHERE s.code = :code AND s.isDeleted = false")
    Optional<Story> findByCodeAndNotDeleted(@Param("code") String code);

    /**
     * Case-insensitive substring match over action, actor, status and note, so "setuju" would
     * match an action "Disetujui".
     */
    @Query("SELECT s FROM Story s WHERE s.isDeleted = false AND " +
           "(LOWER(s.action) LIKE LOWER(CONCAT('%', :keyword, '%')) OR " +
           "LOWER(s.actor) LIKE LOWER(CONCAT('%', :keyword, '%')) OR " +
           "LOWER(s.status) LIKE LOWER(CONCAT('%', :keyword, '%')) OR " +
           "LOWER(s.note) LIKE LOWER(CONCAT('%', :keyword, '%')))")
    Page<Story> searchStories(@Param("keyword") String keyword, Pageable pageable);

    @Query("SELECT s FROM Story s WHERE s.statement.id = :statementId AND s.isDeleted = false")
    Page<Story> findByStatementIdAndNotDeleted(@Param("statementId") UUID statementId, Pageable pageable);

    /**
     * Returns the same rows as the paged form above but unpaged, so every story of the statement
     * is loaded at once.
     */
    @Query("SELECT s FROM Story s WHERE s.statement.id = :statementId AND s.isDeleted = false")
    List<Story> findByStatementIdAndNotDeletedList(@Param("statementId") UUID statementId);

    /**
     * Action is compared as a whole value with both sides lowercased, so "APPROVE" finds "approve"
     * but "appr" finds nothing; countByAction uses the same condition, so its result equals this
     * page's total element count.
     */
    @Query("SELECT s FROM Story s WHERE LOWER(s.action) = LOWER(:action) AND s.isDeleted = false")
    Page<Story> findByActionAndNotDeleted(@Param("action") String action, Pageable pageable);

    @Query("SELECT s FROM Story s WHERE LOWER(s.actor) = LOWER(:actor) AND s.isDeleted = false")
    Page<Story> findByActorAndNotDeleted(@Param("actor") String actor, Pageable pageable);

    /**
     * Status, unlike action and actor, is compared without lowercasing.
     */
    @Query("SELECT s FROM Story s WHERE s.status = :status AND s.isDeleted = false")
    Page<Story> findByStatusAndNotDeleted(@Param("status") String status, Pageable pageable);

    @Query("SELECT s FROM Story s WHERE s.createdBy = :userId AND s.isDeleted = false")
    Page<Story> findByCreatedByAndNotDeleted(@Param("userId") UUID userId, Pageable pageable);

    // Basic statistical queries
    @Query("SELECT COUNT(s) FROM Story s WHERE s.isDeleted = false")
    long countActive();

    /**
     * Counts exactly the rows that findByStatementIdAndNotDeletedList returns for the same id.
     */
    @Query("SELECT COUNT(s) FROM Story s WHERE s.statement.id = :statementId AND s.isDeleted = false")
    long countByStatement(@Param("statementId") UUID statementId);

    @Query("SELECT COUNT(s) FROM Story s WHERE LOWER(s.action) = LOWER(:action) AND s.isDeleted = false")
    long countByAction(@Param("action") String action);
}
