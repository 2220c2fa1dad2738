/*
 * Converts the SOAP objects returned by the device's action service into the library's immutable
 * rule, template and configuration types. Each top-level method walks a SOAP collection and maps
 * every element into a new list sized to it. Rules are the most involved case: each one carries a
 * start event and optional conditions. These are decoded by parseEventDescription from either one
 * tag or a tag and value pair, in either order. The class has no state and cannot be instantiated.
 */
package com.dortedex.lib.vapix3.action;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.action.autogen.SoapActionConfiguration;
import com.dortedex.lib.vapix3.action.autogen.SoapActionConfigurations;
import com.dortedex.lib.vapix3.action.autogen.SoapActionParameter;
import com.dortedex.lib.vapix3.action.autogen.SoapActionRule;
import com.dortedex.lib.vapix3.action.autogen.SoapActionRules;
import com.dortedex.lib.vapix3.action.autogen.SoapActionTemplate;
import com.dortedex.lib.vapix3.action.autogen.SoapActionTemplateParameter;
import com.dortedex.lib.vapix3.action.autogen.SoapActionTemplateParameters;
import com.dortedex.lib.vapix3.action.autogen.SoapActionTemplates;
import com.dortedex.lib.vapix3.action.autogen.SoapConditions;
import com.dortedex.lib.vapix3.action.autogen.SoapFilterType;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;

class ResponseParser {
    static List<VapixActionTemplate> parseSoapActionTemplates(SoapActionTemplates templates) {
        // Every template is mapped in order; unlike rules, null entries are not skipped.
        List<VapixActionTemplate> list = new ArrayList<VapixActionTemplate>(templates.size());
        for(SoapActionTemplate template : templates) {
            list.add(parseSoapActionTemplate(template));
        }
        return list;
    }

    static List<VapixActionRule> parseSoapActionRules(SoapActionRules rules) throws InvalidServerResponseVapixException {
        List<VapixActionRule> list = new ArrayList<VapixActionRule>(rules.size());
        for(SoapActionRule rule : rules) {
            // Null entries in the rule collection are dropped instead of failing the whole parse.
            if(rule != null) {
                list.add(parseActionRule(rule));
            }
        }
        return list;
    }

    private static VapixActionTemplate parseSoapActionTemplate(SoapActionTemplate template) {
        String token = template.TemplateToken;
        String recipientTemplate = template.RecipientTemplate;
        List<VapixActionTemplateParameter> parameters = parseSoapActionTemplateParameters(template.Parameters);

        return new VapixActionTemplate(token, recipientTemplate, parameters);
    }

    public static List<VapixActionConfiguration> parseSoapActionConfigurations(SoapActionConfigurations configurations) {
        List<VapixActionConfiguration> list = new ArrayList<VapixActionConfiguration>(configurations.size());
        for(SoapActionConfiguration configuration : configurations) {
            Map<String, String> map = new HashMap<String, String>();
            // Parameters go into a HashMap, so if two share a name, the later value overwrites the
            // earlier one.
            for(SoapActionParameter parameter : configuration.Parameters) {
                map.put(parameter.Name, parameter.Value);
            }
            list.add(new VapixActionConfiguration(configuration.Name, configuration.ConfigurationID, configuration.TemplateToken, map));
        }
        return list;
    }

    private static List<VapixActionTemplateParameter> parseSoapActionTemplateParameters(SoapActionTemplateParameters parameters) {
        List<VapixActionTemplateParameter> list = new ArrayList<VapixActionTemplateParameter>(parameters.size());
        for(SoapActionTemplateParameter parameter : parameters) {
            list.add(new VapixActionTemplateParameter(parameter.Name, parameter.Type));
        }
        return list;
    }

    private static final String TOPIC_EXPRESSION = "TopicExpression";

    private static VapixActionRule parseActionRule(SoapActionRule rule) throws InvalidServerResponseVapixException {
        // FailoverAction is optional and becomes null when absent, while RuleID and PrimaryAction
        // are read with intValue and must be present.
        Integer failoverAction = (rule.FailoverAction == null) ? null : rule.FailoverAction.intValue();
        VapixEventDescription startEvent = parseEventDescription(rule.StartEvent);
        List<VapixEventDescription> conditions = parseConditions(rule.Conditions);

        return new VapixActionRule(rule.RuleID.intValue(), rule.Name, rule.Enabled, rule.PrimaryAction.intValue(), failoverAction, startEvent, conditions);
    }

    private static List<VapixEventDescription> parseConditions(SoapConditions conditions) {
        // Missing conditions give an empty list, not null, so callers can iterate without a check.
        if(conditions == null) {
            return Collections.emptyList();
        }

        List<VapixEventDescription> eventList = new ArrayList<VapixEventDescription>();
        for(SoapFilterType condition : conditions) {
            if(condition != null) {
                eventList.add(parseEventDescription(condition));
            }
        }
        return eventList;
    }

    /**
     * Returns null for a missing or empty filter. With one child, that child's text becomes a tag
     * with no value. With two or more, only the first two children are read. Each child's value
     * must be a SoapPrimitive wrapping a String, or the casts throw ClassCastException.
     */
    private static VapixEventDescription parseEventDescription(SoapFilterType eventDescription) {
        if(eventDescription == null || eventDescription.any.isEmpty()) {
            return null;
        } else if(eventDescription.any.size() == 1) {
            String tag = (String) ((SoapPrimitive) eventDescription.any.get(0).getValue()).getValue();
            return new VapixEventDescription(tag);
        } else {
            // KVP can come in as TagName, TagValue or as TagValue, TagName
            if(eventDescription.any.get(0).getName().contains(TOPIC_EXPRESSION)) {
                String tag = (String) ((SoapPrimitive) eventDescription.any.get(0).getValue()).getValue();
                String value = (String) ((SoapPrimitive) eventDescription.any.get(1).getValue()).getValue();
                return new VapixEventDescription(tag, value);
            } else {
                String tag = (String) ((SoapPrimitive) eventDescription.any.get(1).getValue()).getValue();
                String value = (String) ((SoapPrimitive) eventDescription.any.get(0).getValue()).getValue();
                return new VapixEventDescription(tag, value);
            }
        }

    }

    /**
     * Private constructor: all members are static.
     */
    private ResponseParser() {}
}
