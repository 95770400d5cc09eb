/*
 * Boots the Spring application context, which picks up the controllers, services and security
 * configuration under this package.
 */
package com.ixnelio.wbs_api_phangatestar;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class WbsApiPhangatestarApplication {

    public static void main(String[] args) {
        SpringApplication.run(WbsApiPhangatestarApplication.class, args);
    }
}
