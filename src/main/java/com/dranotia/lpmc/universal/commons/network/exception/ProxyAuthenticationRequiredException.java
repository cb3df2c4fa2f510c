/*
 * Raised by ProxyRestTemplate when a proxy asks for authentication; it carries that template so a
 * handler can work with the client that failed.
 */
package com.dranotia.lpmc.universal.commons.network.exception;

import com.dranotia.lpmc.universal.commons.network.proxy.ProxyRestTemplate;

import org.springframework.http.HttpStatus;

public class ProxyAuthenticationRequiredException extends LpmcException {
    /**
     * Transient, so the template is left out if the exception is serialized.
     */
    final transient ProxyRestTemplate restTemplate;

    public ProxyAuthenticationRequiredException(HttpStatus status, ProxyRestTemplate restTemplate){
        // The HTTP status supplies both parts, for example code 407 with the message "Proxy
        // Authentication Required".
        super(status.value(), status.getReasonPhrase());
        this.restTemplate = restTemplate;
    }

    public ProxyAuthenticationRequiredException(int errorCode, String error, ProxyRestTemplate restTemplate, Object... args) {
        super(errorCode, error, args);
        this.restTemplate = restTemplate;
    }

    public ProxyAuthenticationRequiredException(Throwable cause, String error, ProxyRestTemplate restTemplate, Object... args){
        super(cause, error, args);
        this.restTemplate = restTemplate;
    }

    public ProxyRestTemplate getRestTemplate(){
        return restTemplate;
    }
}
