package com.cydalin.business.main;

/** The cloud config file (cfg_cloud.json); no field of it is read yet. */
public class CloudConfig {
}
