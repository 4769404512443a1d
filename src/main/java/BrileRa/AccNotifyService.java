package BrileRa;

/**
 * Implemented by the caller. The core's metric service reports its decisions through it.
 */
public interface AccNotifyService {
    public void notifyBestProbeAddr(BestProbeAddrEvent e);
    public void notifyDisableAcc(DisableAccEvent e);
    public void notifyEnableAcc(EnableAccEvent e);
    public void notifyMetricOutput(MetricOutput o);
    /**
     * Status arrives as a code and text, not as an event object.
     */
    public void notifyStatus(long code, String msg);
}
