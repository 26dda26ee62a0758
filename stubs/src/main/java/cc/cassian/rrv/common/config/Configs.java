// Stand-in for RRV's Configs: holds the client settings instance.
package cc.cassian.rrv.common.config;

import cc.cassian.rrv.common.config.instances.ClientConfig;

public final class Configs {
    public static final ClientConfig CLIENT_SETTINGS = new ClientConfig();

    private Configs() {
    }
}
