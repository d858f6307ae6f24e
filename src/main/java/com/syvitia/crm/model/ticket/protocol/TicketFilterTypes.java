/*
 * Holds the string values used as ticket status filters, one constant per status.
 */
package com.syvitia.crm.model.ticket.protocol;

public interface TicketFilterTypes {
    // 工单的状态： 未解决｜未确认｜未结束｜未评价｜已结束
    String UNRESOLVED = "unresolved";
    String UNCONFIRMED = "unconfirmed";
    String UNFINISH = "unfinish";
    String UNEVALUATED = "unevaluated";
    String RESOLVED = "resolved";
}
