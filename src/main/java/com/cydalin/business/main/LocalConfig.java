package com.cydalin.business.main;

/** The local config file (cfg_local.json): the device id made on first start. */
public class LocalConfig {
    public String dev_id;
}
