package com.citrix.cpbm.platform.spi;

import java.util.Date;

// Reads raw usage from a cloud platform.
public interface UsageCollector {

    // The records after the one with id lastId that end by end.
    UsageData collect(String lastId, Date end);
}
