/*
 * Exposes the internal task endpoint, passing each JSON command body to InternalTaskHandler and
 * returning its reply.
 */
package com.dranotia.lpmc.service.web.internal;

import com.dranotia.lpmc.universal.commons.models.internal.InternalCommCommand;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/lpmc/universal/task")
public class TaskController {

    private final InternalTaskHandler handler;

    public TaskController(InternalTaskHandler handler) {
        this.handler = handler;
    }

    /**
     * The empty path maps POST requests to "/lpmc/universal/task" itself, and the reply is "{}" in
     * every case.
     */
    @PostMapping(value = "")
    public String task(final @RequestBody InternalCommCommand payload) {
        return handler.handleMessage(payload);
    }
}
