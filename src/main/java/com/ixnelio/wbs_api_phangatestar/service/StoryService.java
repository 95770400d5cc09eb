/*
 * Creates, reads, updates and soft-deletes stories, the activity history of statements. It turns
 * entities into StoryResponseDto and Spring Data pages into PageResponse. Single-story lookups use
 * findByIdAndNotDeleted or findByCodeAndNotDeleted, so a story flagged deleted cannot be read,
 * updated or deleted again. Linked statements are resolved through findByIdAndNotDeleted, and an
 * unknown or deleted statement id throws IllegalArgumentException. The class-level @Transactional
 * runs each public method in one transaction, which Spring rolls back on such runtime exceptions.
 */
package com.ixnelio.wbs_api_phangatestar.service;

import com.ixnelio.wbs_api_phangatestar.dto.PageResponse;
import com.ixnelio.wbs_api_phangatestar.dto.StoryRequestDto;
import com.ixnelio.wbs_api_phangatestar.dto.StoryResponseDto;
import com.ixnelio.wbs_api_phangatestar.entity.Statement;
import com.ixnelio.wbs_api_phangatestar.entity.Story;
import com.ixnelio.wbs_api_phangatestar.repository.StatementRepository;
import com.ixnelio.wbs_api_phangatestar.repository.StoryRepository;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service untuk story, riwayat aktivitas setiap statement
 */
@Service
@Transactional
public class StoryService {

    @Autowired
    private StoryRepository storyRepository;

    @Autowired
    private StatementRepository statementRepository;

    /**
     * The code is copied as given; when it is null, Story.onCreate fills STR- plus a random UUID
     * on insert. createdBy is set only here, so later updates never change the creator.
     */
    public StoryResponseDto createStory(StoryRequestDto requestDto) {
        Story story = new Story();
        story.setCode(requestDto.getCode());
        story.setCreatedBy(requestDto.getCreatedBy());
        // Throws before anything is saved when statementId names no undeleted statement.
        updateEntityFromDto(story, requestDto);
        return mapToResponseDto(storyRepository.save(story));
    }

    // Records an activity on a statement, with the statement's status at that moment
    public StoryResponseDto autoCreateStoryFromStatement(UUID statementId, String action, String actor, UUID createdBy) {
        // An unknown or deleted statement throws here, so no story is written for it.
        Statement statement = statementRepository.findByIdAndNotDeleted(statementId)
                .orElseThrow(() -> new IllegalArgumentException("Statement not found with id: " + statementId));

        Story story = new Story();
        story.setStatement(statement);
        story.setAction(action);
        story.setActor(actor);
        // Copies the statement's status at this moment, so later status changes on the statement
        // leave this entry as it was.
        story.setStatus(statement.getStatus());
        story.setCreatedBy(createdBy);
        return mapToResponseDto(storyRepository.save(story));
    }

    public PageResponse<StoryResponseDto> getAllStories(int page, int size, String sortBy, String sortDir) {
        // The paging helpers below build the Pageable and convert the result; all list methods
        // here share them.
        return toPageResponse(storyRepository.findAllActive(pageable(page, size, sortBy, sortDir)));
    }

    public PageResponse<StoryResponseDto> getStoriesByCreatedBy(UUID userId, int page, int size, String sortBy, String sortDir) {
        return toPageResponse(storyRepository.findByCreatedByAndNotDeleted(userId, pageable(page, size, sortBy, sortDir)));
    }

    public Optional<StoryResponseDto> getStoryById(UUID id) {
        return storyRepository.findByIdAndNotDeleted(id)
                .map(this::mapToResponseDto);
    }

    public Optional<StoryResponseDto> getStoryByCode(String code) {
        return storyRepository.findByCodeAndNotDeleted(code)
                .map(this::mapToResponseDto);
    }

    /**
     * Returns empty when the story is missing or deleted. Only non-null request fields change, and
     * code and createdBy are never touched.
     */
    public Optional<StoryResponseDto> updateStory(UUID id, StoryRequestDto requestDto) {
        return storyRepository.findByIdAndNotDeleted(id)
                .map(existingStory -> {
                    updateEntityFromDto(existingStory, requestDto);
                    return mapToResponseDto(storyRepository.save(existingStory));
                });
    }

    /**
     * Soft delete: the row stays with isDeleted set to true. The lookup skips deleted rows, so
     * deleting the same id twice gives true, then false.
     */
    public boolean deleteStory(UUID id) {
        return storyRepository.findByIdAndNotDeleted(id)
                .map(story -> {
                    story.setIsDeleted(true);
                    storyRepository.save(story);
                    return true;
                })
                .orElse(false);
    }

    public PageResponse<StoryResponseDto> searchStories(String keyword, int page, int size, String sortBy, String sortDir) {
        return toPageResponse(storyRepository.searchStories(keyword, pageable(page, size, sortBy, sortDir)));
    }

    public PageResponse<StoryResponseDto> getStoriesByStatementId(UUID statementId, int page, int size, String sortBy, String sortDir) {
        return toPageResponse(storyRepository.findByStatementIdAndNotDeleted(statementId, pageable(page, size, sortBy, sortDir)));
    }

    public PageResponse<StoryResponseDto> getStoriesByAction(String action, int page, int size, String sortBy, String sortDir) {
        return toPageResponse(storyRepository.findByActionAndNotDeleted(action, pageable(page, size, sortBy, sortDir)));
    }

    public PageResponse<StoryResponseDto> getStoriesByActor(String actor, int page, int size, String sortBy, String sortDir) {
        return toPageResponse(storyRepository.findByActorAndNotDeleted(actor, pageable(page, size, sortBy, sortDir)));
    }

    /**
     * Any sortDir other than desc, ignoring case, sorts ascending. For example, (0, 10, createdAt,
     * DESC) asks for the ten newest. sortDir must not be null, or equalsIgnoreCase throws
     * NullPointerException, and sortBy goes to Sort.by unchecked.
     */
    private Pageable pageable(int page, int size, String sortBy, String sortDir) {
        Sort sort = sortDir.equalsIgnoreCase("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        // PageRequest.of throws IllegalArgumentException for a negative page or a size below one.
        return PageRequest.of(page, size, sort);
    }

    /**
     * Maps only the current page's stories; the totals and flags come from the Page itself. For
     * example, 25 stories with size 10 on page 2 give 5 items, totalPages 3, first false and last
     * true.
     */
    private PageResponse<StoryResponseDto> toPageResponse(Page<Story> storyPage) {
        List<StoryResponseDto> content = storyPage.getContent().stream()
                .map(this::mapToResponseDto)
                .collect(Collectors.toList());

        return new PageResponse<>(
                content,
                storyPage.getNumber(),
                storyPage.getSize(),
                storyPage.getTotalElements(),
                storyPage.getTotalPages(),
                storyPage.isFirst(),
                storyPage.isLast(),
                storyPage.isEmpty()
        );
    }

    // Only the fields given are changed; a statement is linked when the request names one
    private void updateEntityFromDto(Story story, StoryRequestDto dto) {
        // A null statementId keeps the current link, so nothing here removes a linked statement.
        if (dto.getStatementId() != null) {
            story.setStatement(statementRepository.findByIdAndNotDeleted(dto.getStatementId())
                    .orElseThrow(() -> new IllegalArgumentException("Statement not found with id: " + dto.getStatementId())));
        }
        // Null means keep; an empty string is not null and does overwrite the field.
        if (dto.getAction() != null) story.setAction(dto.getAction());
        if (dto.getActor() != null) story.setActor(dto.getActor());
        if (dto.getStatus() != null) story.setStatus(dto.getStatus());
        if (dto.getNote() != null) story.setNote(dto.getNote());
    }

    /**
     * statementId is left null when the story has no statement. isDeleted and the timestamps are
     * passed through as stored.
     */
    private StoryResponseDto mapToResponseDto(Story story) {
        StoryResponseDto dto = new StoryResponseDto();
        dto.setId(story.getId());
        dto.setCode(story.getCode());
        if (story.getStatement() != null) {
            dto.setStatementId(story.getStatement().getId());
        }
        dto.setAction(story.getAction());
        dto.setActor(story.getActor());
        dto.setStatus(story.getStatus());
        dto.setNote(story.getNote());
        dto.setCreatedBy(story.getCreatedBy());
        dto.setIsDeleted(story.getIsDeleted());
        dto.setCreatedAt(story.getCreatedAt());
        dto.setUpdatedAt(story.getUpdatedAt());
        return dto;
    }
}
