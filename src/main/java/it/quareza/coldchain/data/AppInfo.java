/*
 * Carries an admin-permission flag and a nullable minimum build version.
 */
package it.quareza.coldchain.data;

/**
 * Represents application configuration.
 */
public class AppInfo {

    public boolean adminPermission;
    public Integer minimumBuildVersion;
}
