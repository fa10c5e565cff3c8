/*
 * Collects a game role's details through setters and turns them into string report parameters.
 * Nothing is checked: any setter may be skipped, and then toReportParams shows the default values.
 */
package com.galnotra.sdk.base.model;

import java.util.HashMap;
import java.util.Map;

/** The game role a report is about: id, name, server, level, VIP level, creation time (ms). */
public class RoleInfo {
    private String roleId;
    private String roleName;
    private int serverId;
    private String serverIdForReport;
    private String serverName;
    private int level;
    private int vipLevel;
    private long createRoleTime;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setServerIdForReport(String serverIdForReport) {
        this.serverIdForReport = serverIdForReport;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setCreateRoleTime(long createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    /** The role as report parameters; the server id reported is serverIdForReport. */
    public Map<String, String> toReportParams() {
        Map<String, String> params = new HashMap<>();
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        // A set serverIdForReport wins over the int id. Otherwise the int id is used as text, so
        // serverId 12 with no report id gives "12".
        params.put("server_id", serverIdForReport == null ? String.valueOf(serverId) : serverIdForReport);
        params.put("server_name", serverName);
        // Unset numbers appear as "0", while unset strings stay as null values in the map.
        params.put("level", String.valueOf(level));
        params.put("vip_level", String.valueOf(vipLevel));
        params.put("create_role_time", String.valueOf(createRoleTime));
        return params;
    }
}
