/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrText;

/** Contracts: search, read, sub-contracts, parameters and passwords. */
@WebService
@XmlSeeAlso({EntityAttrText.class, EntityAttrBoolean.class, EntityAttrEmail.class, EntityAttrPhone.class, EntityAttrList.class, EntityAttrDate.class, FilterEntityAttrText.class, FilterEntityAttrEmail.class, FilterEntityAttrPhone.class})
public interface ContractService {

    List<Contract> contractList(String title, String comment, int fc, long groupMask, List<FilterEntityAttr> entityFilter, boolean subContracts, boolean closed, boolean hidden, Holder<Page> page) throws BGException;

    Contract contractGet(int contractId) throws BGException;

    List<Contract> contractSubList(int contractId, int fc, boolean closed) throws BGException;

    MapHolder<Integer, EntityAttr> contractParameterMap(int contractId, int paramGroupId) throws BGException;

    EntityAttr contractParameterGet(int contractId, int parameterId) throws BGException;

    void contractParameterUpdate(int contractId, EntityAttr parameter) throws BGException;

    int contractPasswordOnceCheck(String passwordOnce) throws BGException;

    void contractPasswordUpdate(int contractId, String password, boolean passwordOnce) throws BGException;

    void contractPasswordReset(int contractId, String email) throws BGException;

    /** A setting of the contract in a module (0 is the kernel), e.g. "payment.phone"; null when unset. */
    String contractModuleConfigGet(int contractId, int moduleId, String key) throws BGException;

    void contractModuleConfigSet(int contractId, int moduleId, String key, String value) throws BGException;
}
