/*
 * Static helpers that fill the generated SOAP request types. An action configuration becomes its
 * name, template token and one name/value parameter per map entry. An action rule becomes its
 * name, enabled flag, action ids and event filters. Each event description becomes a filter whose
 * elements carry a Dialect attribute saying how the text is to be read.
 */
package com.dortedex.lib.vapix3.action;

import com.dortedex.lib.vapix3.action.autogen.SoapActionParameter;
import com.dortedex.lib.vapix3.action.autogen.SoapActionParameters;
import com.dortedex.lib.vapix3.action.autogen.SoapConditions;
import com.dortedex.lib.vapix3.action.autogen.SoapFilterType;
import com.dortedex.lib.vapix3.action.autogen.SoapNewActionConfiguration;
import com.dortedex.lib.vapix3.action.autogen.SoapNewActionRule;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

import java.math.BigInteger;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Converts the public model types into SOAP request objects. It is stateless and has no instances.
 */
class RequestBuilder {
    private static final String WSNT_NAMESPACE = "http://docs.oasis-open.org/wsn/b-2";
    /**
     * TOPIC_DIALECT marks the topic element as a concrete topic path; CONTENT_DIALECT marks the
     * content element as an item filter on message content.
     */
    private static final String TOPIC_DIALECT = "http://docs.oasis-open.org/wsn/t-1/TopicExpression/Concrete";
    private static final String CONTENT_DIALECT = "http://www.onvif.org/ver10/tev/messageContentFilter/ItemFilter";

    static SoapNewActionConfiguration createSoapNewActionConfiguration(VapixActionConfiguration configuration) {
        SoapNewActionConfiguration soapConfiguration = new SoapNewActionConfiguration();
        soapConfiguration.Name = configuration.getName();
        soapConfiguration.TemplateToken = configuration.getTemplateToken();
        // Parameters is always created, even when the map is empty.
        soapConfiguration.Parameters = new SoapActionParameters();
        // One parameter per map entry, in the map's iteration order.
        for (Map.Entry<String, String> entry : configuration.getActionParameters().entrySet()) {
            SoapActionParameter parameter = new SoapActionParameter();
            parameter.Name = entry.getKey();
            parameter.Value = entry.getValue();
            soapConfiguration.Parameters.add(parameter);
        }
        return soapConfiguration;
    }

    /**
     * The rule's id is not sent; the device assigns one. No start event, failover action or
     * conditions leave their elements out.
     */
    static SoapNewActionRule createSoapNewActionRule(VapixActionRule rule) {
        SoapNewActionRule soapRule = new SoapNewActionRule();
        soapRule.Name = rule.getName();
        soapRule.Enabled = rule.getEnabled();
        // Converted to BigInteger to match the generated field type.
        soapRule.PrimaryAction = BigInteger.valueOf(rule.getPrimaryAction());
        // FailoverAction stays unset when the rule has none.
        if (rule.getFailoverAction() != null) {
            soapRule.FailoverAction = BigInteger.valueOf(rule.getFailoverAction());
        }
        if (rule.getStartEvent() != null) {
            soapRule.StartEvent = createFilter(rule.getStartEvent());
        }
        // An empty list is treated like null, so no Conditions object is built.
        if (rule.getConditions() != null && !rule.getConditions().isEmpty()) {
            soapRule.Conditions = new SoapConditions();
            for (VapixEventDescription condition : rule.getConditions()) {
                // Each condition becomes its own filter, in list order.
                soapRule.Conditions.add(createFilter(condition));
            }
        }
        return soapRule;
    }

    /**
     * The tag becomes a TopicExpression, the value (if any) a MessageContent; ResponseParser reads
     * them back the same way.
     */
    private static SoapFilterType createFilter(VapixEventDescription eventDescription) {
        SoapFilterType filter = new SoapFilterType();
        // The topic element always comes first; the content element follows only when a value
        // exists.
        filter.any.add(createFilterElement("TopicExpression", TOPIC_DIALECT, eventDescription.getTag()));
        if (eventDescription.getValue() != null) {
            filter.any.add(createFilterElement("MessageContent", CONTENT_DIALECT, eventDescription.getValue()));
        }
        return filter;
    }

    private static PropertyInfo createFilterElement(String name, String dialect, String text) {
        // The text becomes the element's content and the dialect its attribute. Example: a
        // TopicExpression element with the tag as text and TOPIC_DIALECT as its Dialect.
        SoapPrimitive element = new SoapPrimitive(WSNT_NAMESPACE, name, text);
        element.addAttribute("Dialect", dialect);
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.namespace = WSNT_NAMESPACE;
        info.type = SoapPrimitive.class;
        // The PropertyInfo carries the element's name and namespace, and the SoapPrimitive as its
        // value.
        info.setValue(element);
        return info;
    }

    private RequestBuilder() {}
}
