/*
 * Holds at most one plugin of each of four types. The overloaded setPlugin methods pick the field
 * by argument type and replace any earlier plugin, and each getter returns null until its plugin
 * is set.
 */
package com.android.linkboost.multi;

public class AccPluginService {

    public DynamicSoPlugin dynamicSoPlugin;
    public CrashReportPlugin crashReportPlugin;

    public AccProxyPlugin accProxyPlugin;

    public LogPlugin logPlugin;

    public void setPlugin(AccProxyPlugin accProxyPlugin){
        this.accProxyPlugin = accProxyPlugin;
    }

    public void setPlugin(CrashReportPlugin crashReportPlugin){
        this.crashReportPlugin = crashReportPlugin;
    }

    public void setPlugin(LogPlugin logPlugin) {
        this.logPlugin = logPlugin;
    }
    public LogPlugin getLogPlugin() { return logPlugin; }

    public void setPlugin(DynamicSoPlugin dynamicSoPlugin) { this.dynamicSoPlugin = dynamicSoPlugin; }

    public DynamicSoPlugin getDynamicSoPlugin() { return dynamicSoPlugin; }

    public AccProxyPlugin getAccProxyPlugin(){
        return accProxyPlugin;
    }

    public CrashReportPlugin getCrashReportPlugin(){
        return crashReportPlugin;
    }
}
