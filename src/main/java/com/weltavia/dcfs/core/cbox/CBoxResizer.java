package com.weltavia.dcfs.core.cbox;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_RESIZER_ELASTICITY_INCREASE;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_RESIZER_ELASTICITY_INCREASE_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_RESIZER_EVALUATION_FREQUENCY;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_RESIZER_EVALUATION_FREQUENCY_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_RESIZER_THRESHOLD_COVERS;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_RESIZER_THRESHOLD_COVERS_DEFAULT;
import static com.weltavia.dcfs.constants.DcfsConstants.MEMORY_UNIT_MB;

import com.weltavia.dcfs.config.DcfsConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The DCFS Computing Box resizing module.
 * Resize solution via elasticity scheduling.
 * A simple algorithm:
 *     estimated_memory = average * (1 + n * elasticity_increase)
 *     n = 1
 *     while covered_records(estimated_memory) / all_records < threshold_covers:
 *         n = n + 1
 */
public class CBoxResizer {
  /**
   * Shared between the monitor, which records samples, and the values set in CBoxMonitor.init.
   */
  private static volatile CBoxResizer instance;

  /**
   * The allocation resource memory of YARN.
   */
  private long allocatedMemory;

  private int allocatedVCore;

  public static synchronized CBoxResizer getInstance() {
    if (instance == null) {
      instance = new CBoxResizer();
    }
    return instance;
  }

  /**
   * The minimum resource allocation.
   */
  private long minimumResourceMemory = 0;
  private int minimumResourceVCore = 0;

  /**
   * memList holds RSS samples in bytes since the last clear.
   */
  private final List<Long> memList;
  private final int evaluationFrequency;
  private final double elasticityIncrease;
  private final double thresholdCovers;
  private final double thresholdOOM;
  private int oomCount = 0;

  public CBoxResizer() {
    DcfsConfiguration conf = DcfsConfiguration.getDcfsConfiguration();
    memList = new ArrayList<>();
    evaluationFrequency = conf.getInt(DCFS_CBOX_RESIZER_EVALUATION_FREQUENCY, DCFS_CBOX_RESIZER_EVALUATION_FREQUENCY_DEFAULT);
    elasticityIncrease = conf.getDouble(DCFS_CBOX_RESIZER_ELASTICITY_INCREASE, DCFS_CBOX_RESIZER_ELASTICITY_INCREASE_DEFAULT);
    thresholdCovers = conf.getDouble(DCFS_CBOX_RESIZER_THRESHOLD_COVERS, DCFS_CBOX_RESIZER_THRESHOLD_COVERS_DEFAULT);
    // With evaluationFrequency 20 and thresholdCovers 0.9 this gives round(2.0) = 2 samples above
    // the allocation.
    thresholdOOM = Math.round(evaluationFrequency * (1 - thresholdCovers));
  }

  public long getAllocatedMemory() {
    return allocatedMemory;
  }

  public void setAllocatedMemory(long allocatedMemory) {
    this.allocatedMemory = allocatedMemory;
  }

  public int getAllocatedVCore() {
    return allocatedVCore;
  }

  public void setAllocatedVCore(int allocatedVCore) {
    this.allocatedVCore = allocatedVCore;
  }

  public void setMinimumResourceMemory(long minimumResourceMemory) {
    this.minimumResourceMemory = minimumResourceMemory;
  }

  public void setMinimumResourceVCore(int minimumResourceVCore) {
    this.minimumResourceVCore = minimumResourceVCore;
  }

  public void recordMemory(long memory) {
    memList.add(memory);
    // Counts samples above the YARN allocation, not above the monitor's configured limit.
    if (memory > getAllocatedMemory()) {
      ++oomCount;
    }
  }

  public void clear() {
    this.oomCount = 0;
    memList.clear();
  }

  public boolean check() {
    // Uses ==, so clear must follow every evaluation; a thresholdOOM of 0 makes this true on every
    // sample.
    return memList.size() == evaluationFrequency || oomCount >= thresholdOOM;
  }

  /**
   * @return -1 if nothing to be changed, otherwise the new memory in MB, not below the minimum resource allocation.
   */
  public long evaluation() {
    // An empty sample list returns -1, meaning no change.
    int memSize = memList.size();
    if (memSize == 0) {
      return -1;
    }
    /* Average for width of interval. */
    long memSum = 0;
    for (long mem : memList) {
      memSum += mem;
    }
    double memAvg = (double) memSum / memSize;
    /* Estimate of elasticity for width of confidence interval. */
    int numEstimate = 1;
    double newMemory = 0.0F;
    boolean isCovers = false;
    // Ends only once some estimate covers enough samples, which needs a positive
    // elasticityIncrease unless the first estimate already does. Example: samples 100, 100, 100,
    // 200 with average 125, elasticity 0.1 and covers 0.9 reach 200 at n = 6.
    while (!isCovers) {
      int numCovers = 0;
      newMemory = memAvg * (1 + numEstimate * elasticityIncrease);
      for (long mem : memList) {
        if (newMemory >= mem) {
          ++numCovers;
        }
      }
      /* Ratio of the number of memory usage records covered by the estimated memory. */
      double ratioCovers = (double) numCovers / memSize;
      if (ratioCovers < thresholdCovers) {
        ++numEstimate;
      } else {
        isCovers = true;
      }
    }
    /* Fit the resource allocation. */
    newMemory = Math.ceil(newMemory / minimumResourceMemory) * minimumResourceMemory;
    // newMemory is now rounded up to a multiple of the minimum: 200 MB with a 64 MB minimum
    // becomes 256 MB. With 256 MB allocated, results strictly between 243.2 and 268.8 MB return
    // -1.
    long tempAllocatedMemory = getAllocatedMemory();
    /* Note: tune to 5% increase/decrease from the original memory. */
    if (newMemory < tempAllocatedMemory * 1.05 && newMemory > tempAllocatedMemory * 0.95) {
      return -1;
    }
    // After rounding up, this holds only when the estimate is 0, that is when all samples were
    // zero; -1 is returned if the box already has the minimum.
    if (newMemory < minimumResourceMemory) {
      newMemory = minimumResourceMemory;
      if (getAllocatedMemory() == minimumResourceMemory) {
        return -1;
      }
    }
    /* bytes to MB */
    return (long) newMemory / MEMORY_UNIT_MB;
  }
}
