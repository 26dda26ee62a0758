// Stand-in for RRV's OverlayDisplay setting: when the item list overlay is shown.
package cc.cassian.rrv.common.config.options;

public enum OverlayDisplay {
    ALWAYS,
    WHEN_SEARCHING,
    DISABLED
}
