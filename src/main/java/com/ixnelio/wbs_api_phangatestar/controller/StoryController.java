package com.ixnelio.wbs_api_phangatestar.controller;

import com.ixnelio.wbs_api_phangatestar.dto.ApiResponse;
import com.ixnelio.wbs_api_phangatestar.dto.PageResponse;
import com.ixnelio.wbs_api_phangatestar.dto.StoryRequestDto;
import com.ixnelio.wbs_api_phangatestar.dto.StoryResponseDto;
import com.ixnelio.wbs_api_phangatestar.service.StoryService;
import com.ixnelio.wbs_api_phangatestar.util.SecurityUtil;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.Optional;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Story Controller
 * Handles story-related operations including auto-creation from statement activities
 */
@Slf4j
@RestController
@RequestMapping("/api/stories")
@Validated
public class StoryController {
    
    @Autowired
    private StoryService storyService;
    
    @Autowired
    private SecurityUtil securityUtil;
    
    // ==================== CREATE OPERATIONS ====================
    
    /**
     * Create a new story manually using DTO
     * 
     * @param requestDto Story request DTO with all details
     * @return Created story response
     */
    @PostMapping
    public ResponseEntity<ApiResponse<StoryResponseDto>> createStory(@Valid @RequestBody StoryRequestDto requestDto) {
        try {
            // Set createdBy from authenticated user
            UUID currentUserId = securityUtil.getCurrentUserId();
            requestDto.setCreatedBy(currentUserId);
            
            StoryResponseDto createdStory = storyService.createStory(requestDto);
            return ResponseEntity.status(HttpStatus.CREATED)
                    .body(ApiResponse.success("Story created successfully", createdStory));
        } catch (Exception e) {
            log.error("Error creating story", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to create story", e.getMessage()));
        }
    }
    
    /**
     * Auto-create story when any user action happens on statement
     * 
     * @param statementId Statement ID
     * @param action Action performed
     * @param actor User who performed the action (optional, derived from authenticated user's ID if missing)
     * @return Created story response
     */
    @PostMapping("/auto-create")
    public ResponseEntity<ApiResponse<StoryResponseDto>> autoCreateStoryFromStatement(
            @RequestParam @NotNull UUID statementId,
            @RequestParam @NotBlank String action,
            @RequestParam(required = false) String actor) {
        try {
            // Get current user as creator
            UUID currentUserId = securityUtil.getCurrentUserId();
            
            // If actor is not provided, use a label built from the first 8 characters of the user's ID
            String actorName = (actor != null && !actor.isEmpty()) 
                    ? actor 
                    : "User-" + currentUserId.toString().substring(0, 8);
            
            StoryResponseDto createdStory = storyService.autoCreateStoryFromStatement(
                    statementId, action, actorName, currentUserId);
            return ResponseEntity.status(HttpStatus.CREATED)
                    .body(ApiResponse.success("Story auto-created successfully from statement activity", createdStory));
        } catch (Exception e) {
            log.error("Error auto-creating story from statement", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to auto-create story", e.getMessage()));
        }
    }
    
    // ==================== GET/READ OPERATIONS ====================
    
    /**
     * Get all stories with pagination
     * 
     * @param page Page number (0-based)
     * @param size Page size
     * @param sortBy Sort field
     * @param sortDir Sort direction
     * @return Page of stories
     */
    @GetMapping
    public ResponseEntity<ApiResponse<PageResponse<StoryResponseDto>>> getAllStories(
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            PageResponse<StoryResponseDto> stories = storyService.getAllStories(page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Stories retrieved successfully", stories));
        } catch (Exception e) {
            log.error("Error retrieving stories", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve stories", e.getMessage()));
        }
    }
    
    /**
     * Get my stories (authenticated user's stories)
     * 
     * @param page Page number (0-based)
     * @param size Page size
     * @param sortBy Sort field
     * @param sortDir Sort direction
     * @return Page of stories created by authenticated user
     */
    @PreAuthorize("hasAuthority('USER')")  // Give permission to an endpoint
    @GetMapping("/my")
    public ResponseEntity<ApiResponse<PageResponse<StoryResponseDto>>> getMyStories(
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            // Get current user ID from security context
            // Endpoint accessible only to users with USER authority (enforced by @PreAuthorize)
            UUID currentUserId = securityUtil.getCurrentUserId();
            PageResponse<StoryResponseDto> stories = storyService.getStoriesByCreatedBy(
                    currentUserId, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("My stories retrieved successfully", stories));
        } catch (Exception e) {
            log.error("Error retrieving my stories", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve my stories", e.getMessage()));
        }
    }
    
    /**
     * Get story by ID
     * 
     * @param id Story ID
     * @return Story details
     */
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponse<StoryResponseDto>> getStoryById(@PathVariable UUID id) {
        try {
            Optional<StoryResponseDto> story = storyService.getStoryById(id);
            if (story.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Story found", story.get()));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Story not found"));
            }
        } catch (Exception e) {
            log.error("Error retrieving story by ID", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve story", e.getMessage()));
        }
    }
    
    /**
     * Get story by code
     * 
     * @param code Story code
     * @return Story details
     */
    @GetMapping("/code/{code}")
    public ResponseEntity<ApiResponse<StoryResponseDto>> getStoryByCode(@PathVariable @NotBlank String code) {
        try {
            Optional<StoryResponseDto> story = storyService.getStoryByCode(code);
            if (story.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Story found", story.get()));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Story not found with code: " + code));
            }
        } catch (Exception e) {
            log.error("Error retrieving story by code", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve story", e.getMessage()));
        }
    }
    
    // ==================== UPDATE OPERATIONS ====================
    
    /**
     * Update story
     * 
     * @param id Story ID
     * @param storyDetails Updated story details
     * @return Updated story
     */
    @PutMapping("/{id}")
    public ResponseEntity<ApiResponse<StoryResponseDto>> updateStory(
            @PathVariable UUID id,
            @Valid @RequestBody StoryRequestDto storyDetails) {
        try {
            Optional<StoryResponseDto> updatedStory = storyService.updateStory(id, storyDetails);
            if (updatedStory.isPresent()) {
                return ResponseEntity.ok(ApiResponse.success("Story updated successfully", updatedStory.get()));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Story not found"));
            }
        } catch (Exception e) {
            log.error("Error updating story", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to update story", e.getMessage()));
        }
    }
    
    // ==================== DELETE OPERATIONS ====================
    
    /**
     * Delete story
     * 
     * @param id Story ID
     * @return Success response
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<ApiResponse<Void>> deleteStory(@PathVariable UUID id) {
        try {
            boolean deleted = storyService.deleteStory(id);
            if (deleted) {
                return ResponseEntity.ok(ApiResponse.success("Story deleted successfully"));
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Story not found"));
            }
        } catch (Exception e) {
            log.error("Error deleting story", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to delete story", e.getMessage()));
        }
    }
    
    // ==================== SEARCH OPERATIONS ====================
    
    /**
     * Search stories by keyword
     * 
     * @param keyword Search keyword
     * @param page Page number (0-based)
     * @param size Page size
     * @param sortBy Sort field
     * @param sortDir Sort direction
     * @return Page of matching stories
     */
    @GetMapping("/search")
    public ResponseEntity<ApiResponse<PageResponse<StoryResponseDto>>> searchStories(
            @RequestParam @NotBlank String keyword,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            PageResponse<StoryResponseDto> stories = storyService.searchStories(keyword, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Search completed successfully", stories));
        } catch (Exception e) {
            log.error("Error searching stories", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to search stories", e.getMessage()));
        }
    }
    
    // ==================== FILTER OPERATIONS ====================
    
    /**
     * Get stories by statement ID with pagination
     * 
     * @param statementId Statement ID
     * @param page Page number (0-based)
     * @param size Page size
     * @param sortBy Sort field
     * @param sortDir Sort direction
     * @return Page of stories
     */
    @GetMapping("/statement/{statementId}")
    public ResponseEntity<ApiResponse<PageResponse<StoryResponseDto>>> getStoriesByStatementId(
            @PathVariable UUID statementId,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            PageResponse<StoryResponseDto> stories = storyService.getStoriesByStatementId(
                    statementId, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Stories by statement retrieved successfully", stories));
        } catch (Exception e) {
            log.error("Error retrieving stories by statement", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve stories by statement", e.getMessage()));
        }
    }
    
    /**
     * Get stories by action with pagination
     * 
     * @param action Action type
     * @param page Page number (0-based)
     * @param size Page size
     * @param sortBy Sort field
     * @param sortDir Sort direction
     * @return Page of stories
     */
    @GetMapping("/action/{action}")
    public ResponseEntity<ApiResponse<PageResponse<StoryResponseDto>>> getStoriesByAction(
            @PathVariable @NotBlank String action,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            PageResponse<StoryResponseDto> stories = storyService.getStoriesByAction(action, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Stories by action retrieved successfully", stories));
        } catch (Exception e) {
            log.error("Error retrieving stories by action", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve stories by action", e.getMessage()));
        }
    }
    
    /**
     * Get stories by actor with pagination
     * 
     * @param actor Actor/User name
     * @param page Page number (0-based)
     * @param size Page size
     * @param sortBy Sort field
     * @param sortDir Sort direction
     * @return Page of stories
     */
    @GetMapping("/actor/{actor}")
    public ResponseEntity<ApiResponse<PageResponse<StoryResponseDto>>> getStoriesByActor(
            @PathVariable @NotBlank String actor,
            @RequestParam(defaultValue = "0") @Min(0) int page,
            @RequestParam(defaultValue = "10") @Min(1) int size,
            @RequestParam(defaultValue = "createdAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        try {
            PageResponse<StoryResponseDto> stories = storyService.getStoriesByActor(actor, page, size, sortBy, sortDir);
            return ResponseEntity.ok(ApiResponse.success("Stories by actor retrieved successfully", stories));
        } catch (Exception e) {
            log.error("Error retrieving stories by actor", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("Failed to retrieve stories by actor", e.getMessage()));
        }
    }
}
