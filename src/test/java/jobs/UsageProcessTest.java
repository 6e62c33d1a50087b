/*
 * Collects usage records up to a fixed end date from a collector bean, mediates them, writes them,
 * and checks that the usage list of the tenant with id "3" is the same before and after the write.
 * init runs before each test and builds a UsageProcess wired to the job management service and the
 * base class's eventListener queue. Rollback is switched off, so whatever the writer stores is
 * committed. The @After hook then re-queries that tenant's usages and prints how many there are.
 */
package jobs;

import com.citrix.cpbm.platform.spi.UsageCollector;
import com.vmops.admin.jobs.UsageProcess;
import com.vmops.internal.service.UsageService;
import com.vmops.portal.config.Configuration;
import com.vmops.service.JobManagementService;
import com.vmops.service.MediationStrategy;
import com.vmops.service.TenantService;
import com.vmops.service.UsageWriter;
import com.vmops.usage.model.TenantUsage;

import common.ServiceTestsBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.Rollback;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.transaction.TransactionConfiguration;

/**
 * The jobs context is loaded on top of the inherited base locations; defaultRollback = false
 * commits each test's transaction instead of rolling it back.
 */
@ContextConfiguration(inheritLocations = true, locations = { "classpath:/applicationContext-jobs.xml"})
@TransactionConfiguration(defaultRollback = false)
public class UsageProcessTest extends ServiceTestsBase {

    @Autowired
    private JobManagementService jobManagementService;
    @Autowired
    private UsageService usageService;
    @Autowired
    private TenantService tenantService;
    @Autowired
    private MediationStrategy mediationStrategy;
    @Autowired
    private UsageWriter usageWriter;
    @Autowired
    Configuration config;
    UsageCollector usageCollector;
    private UsageProcess usageProcess;
    boolean hasReplicationRunOnce = false;

    @Before
    public void init() throws Exception {
        // Looked up by bean name, so the loaded contexts must define a UsageCollector under
        // exactly this name, or getBean throws.
        usageCollector = (UsageCollector)applicationContext.getBean("usageCollectionService305");
        usageProcess = new UsageProcess();
        usageProcess.setJobManagementService(jobManagementService);
        usageProcess.setQueue(eventListener);
    }

    @Test
    @Rollback(false)
    public void testUsageWriter() throws Exception{
      String endDate = "2011-12-05 23:59:59";  
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
      Date usageEndDate =  simpleDateFormat.parse(endDate);
      // Snapshot taken before the write so the assertion below has something to compare against.
      List<TenantUsage> initialList = usageService.getTenantUsages(tenantService.getTenantByParam("id","3",false));
      // Collects from "0" up to the parsed end date, takes the raw usage data list, mediates it
      // and hands the result to the writer in one chain.
      usageWriter.write(mediationStrategy.mediate(usageCollector.collect("0",usageEndDate).getUsageDataList()));
      List<TenantUsage> processedList = usageService.getTenantUsages(tenantService.getTenantByParam("id", "3", false));
      // List.equals passes only if both lists have the same size and pairwise equal elements in
      // the same order.
      Assert.assertTrue(initialList.equals(processedList));
    }
    
    @After
    public void printTenantUsageCount(){
        // Runs after every test, including one whose assertion failed, and re-reads the same
        // tenant's usages.
        List<TenantUsage> processedList = usageService.getTenantUsages(tenantService.getTenantByParam("id", "3", false));
        System.out.println(processedList.size());
        
    }
    
}
