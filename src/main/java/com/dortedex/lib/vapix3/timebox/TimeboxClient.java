package com.dortedex.lib.vapix3.timebox;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;

import java.util.List;
import java.util.Map;

/**
 * Thin wrapper over the record list CGI: builds GET parameters, fetches asynchronously and parses
 * the XML on success. Both fetch kinds hit the same path and share the parser.
 */
public class TimeboxClient {

    static final String TIMEBOX_CGI_PATH = "axis-cgi/record/list.cgi";

    private final CgiClient cgiClient;

    public TimeboxClient() {
        this(new CgiClient());
    }

    /**
     * Package-private so a different CgiClient can be injected; the public constructor creates its
     * own.
     */
    TimeboxClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * Fetches all events that has occurred in the given timespan from the unit at disposal.
     * @param startTime The starting time of the time span in milliseconds since Unix epoch.
     * @param stopTime The ending time of the time span in milliseconds since Unix epoch.
     * @param device The target device.
     * @param sourceIndex The 0-based device video source index. If the device doesn't have
     *                    multiple video sources, set to 0.
     * @param totalAmountOfSources The total amount of video sources the device has.
     *                             If the device doesn't have multiple video sources, set to 1
     * @param cancellationToken CancellationToken to optionally cancel the request.
     * @return Task that will hold a list of recorded events in the timespan of type
     * Recording, or the exception that occurred during the operation.
     */
    public Task<List<Recording>> fetchEventsInTimespanAsync(
            long startTime, long stopTime, VapixDevice device,
            int sourceIndex, int totalAmountOfSources, CancellationToken cancellationToken) {

        return fetchEventsInTimespanAsync(startTime, stopTime, device, sourceIndex,
                totalAmountOfSources, null, cancellationToken);
    }

    /**
     * Fetches all events that has occurred in the given timespan from the unit at disposal.
     * @param startTime The starting time of the time span in milliseconds since Unix epoch.
     * @param stopTime The ending time of the time span in milliseconds since Unix epoch.
     * @param device The target device.
     * @param sourceIndex The 0-based device video source index. If the device doesn't have
     *                    multiple video sources, set to 0.
     * @param totalAmountOfSources The total amount of video sources the device has.
     *                             If the device doesn't have multiple video sources, set to 1
     * @param extraParams Map with optional extra key - value parameters to be put in the GET param.
     * @param cancellationToken CancellationToken to optionally cancel the request.
     * @return Task that will hold a list of recorded events in the timespan of type
     * Recording, or the exception that occurred during the operation.
     */
    public Task<List<Recording>> fetchEventsInTimespanAsync(
            long startTime, long stopTime, VapixDevice device,
            int sourceIndex, int totalAmountOfSources, Map<String, String> extraParams,
            CancellationToken cancellationToken) {

        Map<String, String> params = RequestBuilder.makeFetchEventsInTimespanRequest(
                startTime, stopTime, sourceIndex,
                totalAmountOfSources);

        // Extra parameters are merged after the built ones, so a key such as starttime or source
        // in extraParams replaces the computed value.
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        // onSuccess only runs the parser when the fetch succeeded; a failed or cancelled fetch
        // propagates its error or cancellation unchanged, and a parse failure faults the returned
        // task.
        return cgiClient
                .getDataAsync(device, TIMEBOX_CGI_PATH, params, cancellationToken)
                .onSuccess(new Continuation<byte[], List<Recording>>() {
                    @Override
                    public List<Recording> then(Task<byte[]> task) throws InvalidServerResponseVapixException {
                        return ResponseParser.parseEventListXml(task.getResult());
                    }
                }, cancellationToken);
    }

    /**
     * Fetches the event with the given id from the unit at disposal.
     * @param eventId String that holds the eventID of the event.
     * @param device The target device.
     * @param cancellationToken CancellationToken to optionally cancel the request.
     * @return Task that will hold a list of recorded events of type
     * Recording, or the exception that occurred during the operation.
     */
    public Task<List<Recording>> fetchEventByIdAsync(
            String eventId, VapixDevice device, CancellationToken cancellationToken) {

        return fetchEventByIdAsync(eventId, device, null, cancellationToken);
    }

    /**
     * Fetches the event with the given id from the unit at disposal.
     * @param eventId String that holds the eventID of the event.
     * @param device The target device.
     * @param extraParams Map with optional extra key - value parameters to be put in the GET param.
     * @param cancellationToken CancellationToken to optionally cancel the request.
     * @return Task that will hold a list of recorded events of type
     * Recording, or the exception that occurred during the operation.
     */
    public Task<List<Recording>> fetchEventByIdAsync(
            String eventId, VapixDevice device, Map<String, String> extraParams,
            CancellationToken cancellationToken) {

        // The id is sent as the recordingid parameter; the result is still a list, as the response
        // uses the same recording list format.
        Map<String, String> params = RequestBuilder.makeFetchEventByIdRequest(eventId);

        // As with the timespan fetch, extra parameters can overwrite recordingid.
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        return cgiClient
                .getDataAsync(device, TIMEBOX_CGI_PATH, params, cancellationToken)
                .onSuccess(new Continuation<byte[], List<Recording>>() {
                    @Override
                    public List<Recording> then(Task<byte[]> task) throws InvalidServerResponseVapixException {
                        return ResponseParser.parseEventListXml(task.getResult());
                    }
                }, cancellationToken);
    }
}
