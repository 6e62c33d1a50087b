// Stand-in for the usage service of the cloud platform (version 3.0.5) that the portal's connector
// reads, which can't be had here. It serves the records of usage305.csv beside it.
package cloudplatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.citrix.cpbm.platform.spi.UsageCollector;
import com.citrix.cpbm.platform.spi.UsageData;
import com.citrix.cpbm.platform.spi.UsageRecord;

public class UsageCollectionService305 implements UsageCollector {

    // Each line: id,accountId,usageType,quantity,start,end with times as yyyy-MM-dd HH:mm:ss.
    @Override
    public UsageData collect(String lastId, Date end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<UsageRecord> records = new ArrayList<UsageRecord>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("usage305.csv"), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] fields = line.split(",");
                Date recordEnd = format.parse(fields[5]);
                if (Long.parseLong(fields[0]) > Long.parseLong(lastId) && !recordEnd.after(end)) {
                    records.add(new UsageRecord(fields[1], fields[2], new BigDecimal(fields[3]), format.parse(fields[4]), recordEnd));
                }
            }
        } catch (IOException | ParseException e) {
            throw new IllegalStateException("usage305.csv could not be read", e);
        }
        return new UsageData(records);
    }
}
