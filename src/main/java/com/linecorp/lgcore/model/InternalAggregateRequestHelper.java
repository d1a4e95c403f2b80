/*
 * Static accessors that expose an LGAggregateRequest's package-private txid and its own immutable
 * merge_req_map instance.
 */
package com.linecorp.lgcore.model;

import java.util.Map;

public class InternalAggregateRequestHelper {
  public static String txid(LGAggregateRequest request) {
    return request.txid;
  }

  public static Map<String, Object> getInternalMap(LGAggregateRequest request) {
    return request.merge_req_map;
  }
}
