/*
 * RestTemplate that detects a proxy authentication demand, starts an external proxy login, and
 * saves the credentials once that login succeeds. The overridden exchange and execute first reload
 * the OS proxy into the proxy field, then run the Spring request through superExchange or
 * superExecute. A failure whose message contains the 407 reason phrase registers this template
 * with ProxyLoginLauncher, starts it with currentUser and the proxy's host:port, and throws
 * ProxyAuthenticationRequiredException. Other RestClientExceptions from the Spring call reset the
 * proxy settings and are rethrown. The launcher later calls onProxyLoginSuccess or
 * onProxyLoginError, which save or report the result and forward it to the optional outer
 * listener.
 */
package com.dranotia.lpmc.universal.commons.network.proxy;

import com.dranotia.lpmc.universal.commons.network.authentication.ProxyAuthListener;
import com.dranotia.lpmc.universal.commons.network.exception.ProxyAuthenticationRequiredException;
import com.dranotia.lpmc.universal.commons.network.userapp.ProxyLoginLauncher;
import com.dranotia.lpmc.universal.commons.network.utility.ProxyUtility;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.lang.Nullable;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class ProxyRestTemplate extends RestTemplate implements ProxyAuthListener {

    private final ProxyLoginLauncher proxyLoginLauncher;
    /**
     * Refreshed at the start of each overridden exchange and execute call; the catch blocks and
     * onProxyLoginSuccess use the proxy of the most recent request.
     */
    private SystemProxy proxy;
    /**
     * Optional outer listener that receives the login results forwarded from this template; when
     * null, results are only handled here.
     */
    private ProxyAuthListener proxyAuthListener;
    /**
     * User passed to the login launcher when a proxy asks for credentials.
     */
    private String currentUser;
    public ProxyRestTemplate() {
        proxyLoginLauncher = new ProxyLoginLauncher(Runtime.getRuntime());
    }

    public ProxyRestTemplate(ClientHttpRequestFactory requestFactory) {
        super(requestFactory);
        proxyLoginLauncher = new ProxyLoginLauncher(Runtime.getRuntime());
    }

    public ProxyAuthListener getProxyAuthListener() {
        return proxyAuthListener;
    }

    public void setProxyAuthListener(ProxyAuthListener proxyAuthListener) {
        this.proxyAuthListener = proxyAuthListener;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }


    @Override
    public <T> ResponseEntity<T> exchange(
        String url, HttpMethod method, HttpEntity<?> requestEntity,
        Class<T> responseType, Object... uriVariables) throws RestClientException {
        try {
            //refresh the proxy in case os level proxy is changed
            proxy = ProxyUtility.getInstance().getOSProxy();
            return superExchange(url, method, requestEntity, responseType, uriVariables);

        } catch (RestClientException e) {
            // The 407 status is recognized by text: the lowercased message must contain "proxy
            // authentication required". A RestClientException rethrown by superExchange has
            // already failed this check there, so it falls through to the rethrow. A
            // ProxyAuthenticationRequiredException from superExchange is not a
            // RestClientException, so it passes straight out without starting the launcher twice.
            if(e.getMessage().toLowerCase().contains(HttpStatus.PROXY_AUTHENTICATION_REQUIRED.getReasonPhrase().toLowerCase())) {
                proxyLoginLauncher.registerListener(this);

                proxyLoginLauncher.start(currentUser, proxy.getHost() + ":" + proxy.getPort());

                throw new ProxyAuthenticationRequiredException(HttpStatus.PROXY_AUTHENTICATION_REQUIRED,this);
            }else{
                throw e;
            }
        }
    }

    @Override
    public <T> T execute(String url, HttpMethod method, @Nullable RequestCallback requestCallback, @Nullable ResponseExtractor<T> responseExtractor, Object... uriVariables) {
        try {
            //refresh the proxy in case os level proxy is changed
            proxy = ProxyUtility.getInstance().getOSProxy();
            return superExecute(url, method, requestCallback, responseExtractor, uriVariables);

        } catch (RestClientException e) {
            // Same text check as exchange; a ProxyAuthenticationRequiredException raised in
            // superExecute is not caught here, so the login is started once.
            if(e.getMessage().toLowerCase().contains(HttpStatus.PROXY_AUTHENTICATION_REQUIRED.getReasonPhrase().toLowerCase())) {
                proxyLoginLauncher.registerListener(this);

                proxyLoginLauncher.start(currentUser, proxy.getHost() + ":" + proxy.getPort());

                throw new ProxyAuthenticationRequiredException(HttpStatus.PROXY_AUTHENTICATION_REQUIRED, this);
            }else{
                throw e;
            }
        }
    }

    public <T> T superExecute(String url, HttpMethod method, RequestCallback requestCallback, ResponseExtractor<T> responseExtractor, Object... uriVariables) {
        try {
            return super.execute(url, method, requestCallback, responseExtractor, uriVariables);
        }catch (RestClientException e) {
            if (e.getMessage().toLowerCase().contains(HttpStatus.PROXY_AUTHENTICATION_REQUIRED.getReasonPhrase().toLowerCase())) {
                proxyLoginLauncher.registerListener(this);

                proxyLoginLauncher.start(currentUser, proxy.getHost() + ":" + proxy.getPort());

                throw new ProxyAuthenticationRequiredException(HttpStatus.PROXY_AUTHENTICATION_REQUIRED, this);
            }else {
                // Any other request failure resets the proxy settings before the exception is
                // rethrown.
                proxy.resetProxySettings();
                throw e;
            }
        }
    }

    public <T> ResponseEntity<T> superExchange(String url, HttpMethod method, HttpEntity<?> requestEntity,
                                               Class<T> responseType, Object... uriVariables) {
        try {
            return super.exchange(url, method, requestEntity, responseType, uriVariables);
        }  catch (RestClientException e) {
            if(e.getMessage().toLowerCase().contains(HttpStatus.PROXY_AUTHENTICATION_REQUIRED.getReasonPhrase().toLowerCase())) {
                proxyLoginLauncher.registerListener(this);

                proxyLoginLauncher.start(currentUser, proxy.getHost() + ":" + proxy.getPort());

                throw new ProxyAuthenticationRequiredException(HttpStatus.PROXY_AUTHENTICATION_REQUIRED,this);
            }else{
                proxy.resetProxySettings();
                throw e;
            }
        }
    }

    @Override
    public void onProxyLoginSuccess(String userName, String password) {
        ProxyCredManager proxyCredManager = new ProxyCredManager();

        logger.info("[onProxyLoginSuccess] updating proxy creds");
        ProxyCreds proxyCreds = new ProxyCreds();
        proxyCreds.User = userName;
        proxyCreds.Password = password;
        proxyCredManager.saveProxyCreds(proxyCreds);
        //refresh the proxy since proxy creds changed
        proxy.resetProxySettings();
        try {
            // Forwarding is optional; an exception thrown by the outer listener's success handler
            // is passed to its error handler and logged.
            if(null != proxyAuthListener){
                proxyAuthListener.onProxyLoginSuccess(userName, password);
            }

        } catch (Exception e) {
            proxyAuthListener.onProxyLoginError(e.getMessage(), e);
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public void onProxyLoginError(String error, Throwable cause) {
        // Errors are always logged here, then handed to the outer listener when one is set.
        logger.error(error, cause);
        if(null != proxyAuthListener){
            proxyAuthListener.onProxyLoginError(error, cause);
        }
    }
}
