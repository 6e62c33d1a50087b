/*
 * Wraps the list of usage records a collector returns, holding the given list reference rather
 * than a copy.
 */
package com.citrix.cpbm.platform.spi;

import java.util.List;

public class UsageData {

    private final List<UsageRecord> usageDataList;

    public UsageData(List<UsageRecord> usageDataList) {
        this.usageDataList = usageDataList;
    }

    public List<UsageRecord> getUsageDataList() {
        return usageDataList;
    }
}
