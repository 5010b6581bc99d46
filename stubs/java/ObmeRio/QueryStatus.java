package ObmeRio;

/**
 * Stand-in for the HPRT printer SDK's status poller. PRTAndroidPrint only keeps a reference
 * (never set by the program) and drops it when the port closes.
 */
public class QueryStatus {
}
