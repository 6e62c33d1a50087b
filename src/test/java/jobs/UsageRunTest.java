/*
 * Runs one usage pass by hand: the collector named usageCollectionService305 returns records up to
 * the end time, mediation turns them into tenant usages, and the writer saves them. Tenant 5's
 * usage count is compared before and after the pass. applicationContext-jobs.xml is added to the
 * inherited context files.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;

import com.citrix.cpbm.platform.spi.UsageCollector;
import com.vmops.internal.service.UsageService;
import com.vmops.model.Tenant;
import com.vmops.service.MediationStrategy;
import com.vmops.service.UsageWriter;

import common.ServiceTestsBase;

// UsageProcessTest checks that tenant 3 keeps its usage; here the run must write the other tenants' usage.
@ContextConfiguration(locations = { "classpath:/applicationContext-jobs.xml" })
public class UsageRunTest extends ServiceTestsBase {

    @Resource(name = "usageCollectionService305")
    private UsageCollector usageCollector;

    @Autowired
    private MediationStrategy mediationStrategy;

    @Autowired
    private UsageWriter usageWriter;

    @Autowired
    private UsageService usageService;

    @Test
    public void testRunWritesUsageOfOtherTenant() throws Exception {
        // Parsed in the JVM's default time zone; this is the upper bound passed to collect.
        Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2011-12-05 23:59:59");
        Tenant tenant = tenantDAO.find("5");
        // Counting first keeps tenant 5's existing usage rows from affecting the check.
        int before = usageService.getTenantUsages(tenant).size();
        // Passes 0 as the last record id, with the parsed end date.
        usageWriter.write(mediationStrategy.mediate(usageCollector.collect("0", end).getUsageDataList()));
        // The stand-in holds two records of tenant 5's account by that date.
        assertEquals(before + 2, usageService.getTenantUsages(tenant).size());
    }
}
