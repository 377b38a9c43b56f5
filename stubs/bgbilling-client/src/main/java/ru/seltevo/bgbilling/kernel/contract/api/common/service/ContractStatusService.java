/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebService;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Period;

/** The status history of contracts and changes of status by the customer. */
@WebService
public interface ContractStatusService {

    /** What a customer may change the status to, and from which date: a fixed date, a list of dates, or any day up to today. */
    class ContractStatusChangeParameters implements Serializable {

        private static final long serialVersionUID = 1L;

        private List<Integer> statusList;
        private Date date;
        private List<Date> dateList;

        public List<Integer> getStatusList() {
            return statusList;
        }

        public void setStatusList(List<Integer> statusList) {
            this.statusList = statusList;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public List<Date> getDateList() {
            return dateList;
        }

        public void setDateList(List<Date> dateList) {
            this.dateList = dateList;
        }
    }

    List<ContractStatus> contractStatusList(int contractId, Period period) throws BGException;

    ContractStatusChangeParameters contractStatusChangeParametersGet(int contractId) throws BGException;

    /** Answers "message" and, when the change needs the customer's consent first, "result" = "confirm". */
    MapHolder<String, String> contractStatusChange(int contractId, ContractStatus contractStatus, boolean customer, boolean confirm) throws BGException;

    List<Status> statusList() throws BGException;
}
