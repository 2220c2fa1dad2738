/*
 * Gives asynchronous access to a device's action rules, action configurations and action
 * templates. Each public method schedules its work with Task.callInBackground and returns the Task
 * at once. On the background thread it builds a new ActionServiceBinding from the shared
 * CgiClient, the device and the cancellation token. Requests go through RequestBuilder before the
 * call, and replies go through ResponseParser after it. A VapixException thrown on that thread
 * makes the returned Task faulted instead of reaching the caller directly.
 */
package com.dortedex.lib.vapix3.action;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.action.autogen.SoapNewActionConfiguration;
import com.dortedex.lib.vapix3.action.autogen.SoapNewActionRule;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.Callable;

public class ActionClient {
    /**
     * Shared by every binding this client creates, so concurrent background tasks all use the same
     * instance.
     */
    private final CgiClient cgiClient;

    public ActionClient() {
        // Creates its own CgiClient; the other constructor lets a caller supply or share one.
        this(new CgiClient());
    }

    public ActionClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * Converts the configuration to its SOAP form, sends it, and gives the device's BigInteger
     * reply as an int; BigInteger.intValue keeps only the low 32 bits if the reply is larger.
     */
    public Task<Integer> addActionConfigurationAsync(final VapixDevice device, final VapixActionConfiguration configuration, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws VapixException {
                SoapNewActionConfiguration soapConfiguration = RequestBuilder.createSoapNewActionConfiguration(configuration);
                return new ActionServiceBinding(cgiClient, device, ct).AddActionConfiguration(soapConfiguration).intValue();
            }
        });
    }

    /**
     * Same flow as adding a configuration, but for a rule: build the SOAP rule, send it, and
     * narrow the returned id with intValue.
     */
    public Task<Integer> addActionRuleAsync(final VapixDevice device, final VapixActionRule rule, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws VapixException {
                SoapNewActionRule soapRule = RequestBuilder.createSoapNewActionRule(rule);
                return new ActionServiceBinding(cgiClient, device, ct).AddActionRule(soapRule).intValue();
            }
        });
    }

    public Task<List<VapixActionTemplate>> getActionTemplatesAsync(final VapixDevice device, final CancellationToken ct) {
        return Task.callInBackground(
                new Callable<List<VapixActionTemplate>>() {
                    @Override
                    public List<VapixActionTemplate> call() throws VapixException {
                        // A binding lives only for one call and carries this call's device and
                        // cancellation token.
                        ActionServiceBinding binding = new ActionServiceBinding(cgiClient, device, ct);
                        return ResponseParser.parseSoapActionTemplates(binding.GetActionTemplates());
                    }
                }
        );
    }

    public Task<List<VapixActionRule>> getActionRulesAsync(final VapixDevice device, final CancellationToken ct) {
        return Task.callInBackground(
                new Callable<List<VapixActionRule>>() {
                    @Override
                    public List<VapixActionRule> call() throws VapixException {
                        ActionServiceBinding binding = new ActionServiceBinding(cgiClient, device, ct);
                        // ResponseParser drops null rule entries here, so the list can be shorter
                        // than the device's reply.
                        return ResponseParser.parseSoapActionRules(binding.GetActionRules());
                    }
                }
        );
    }

    public Task<List<VapixActionConfiguration>> getActionConfigurationsAsync(final VapixDevice device, final CancellationToken ct) {
        return Task.callInBackground(
                new Callable<List<VapixActionConfiguration>>() {
                    @Override
                    public List<VapixActionConfiguration> call() throws VapixException {
                        ActionServiceBinding binding = new ActionServiceBinding(cgiClient, device, ct);
                        return ResponseParser.parseSoapActionConfigurations(binding.GetActionConfigurations());
                    }
                }
        );
    }

    /**
     * The int id is widened with BigInteger.valueOf, so its sign and value are kept exactly; the
     * Task's result is null and only shows completion or failure.
     */
    public Task<Void> removeActionRuleAsync(final int ruleId, final VapixDevice device, final CancellationToken ct) {
        return Task.callInBackground(
                new Callable<Void>() {
                    @Override
                    public Void call() throws VapixException {
                        new ActionServiceBinding(cgiClient, device, ct).RemoveActionRule(BigInteger.valueOf(ruleId));
                        return null;
                    }
                }
        );
    }

    public Task<Void> removeActionConfigurationAsync(final int configId, final VapixDevice device, final CancellationToken ct) {
        return Task.callInBackground(
                new Callable<Void>() {
                    @Override
                    public Void call() throws VapixException {
                        new ActionServiceBinding(cgiClient, device, ct).RemoveActionConfiguration(BigInteger.valueOf(configId));
                        return null;
                    }
                }
        );
    }
}
