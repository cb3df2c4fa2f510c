/*
 * Adds IpInterceptor to Spring MVC's interceptor chain when a bean of that type exists; otherwise
 * this class registers no interceptor.
 */
package com.dranotia.lpmc.configuration;

import com.dranotia.lpmc.interceptor.IpInterceptor;

import java.util.Optional;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class InterceptorConfiguration implements WebMvcConfigurer {
    private final Optional<IpInterceptor> ipInterceptor;

    public InterceptorConfiguration(Optional<IpInterceptor> ipInterceptor) {
        this.ipInterceptor = ipInterceptor;
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        ipInterceptor.ifPresent(registry::addInterceptor);
    }
}
