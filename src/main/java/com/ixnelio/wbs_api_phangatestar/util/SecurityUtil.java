package com.ixnelio.wbs_api_phangatestar.util;

import java.util.UUID;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * Reads the signed-in user from the security context
 */
@Component
public class SecurityUtil {

    /**
     * The token's subject is the user's UUID
     */
    public UUID getCurrentUserId() {
        return UUID.fromString(currentAuthentication().getName());
    }

    /**
     * True when the signed-in user holds ROLE_ADMIN
     */
    public boolean isAdmin() {
        return currentAuthentication().getAuthorities().stream()
                .anyMatch(authority -> "ROLE_ADMIN".equals(authority.getAuthority()));
    }

    private Authentication currentAuthentication() {
        return SecurityContextHolder.getContext().getAuthentication();
    }
}
