/* Billing server stand-in: contract parameter values, kept as records of the "parameters" list. */
package billingstub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrContact;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

/**
 * A record is [contractId, parameterId, value]: a string for text, true or false for a flag, the item id for a
 * list, yyyy-MM-dd for a date, a list of strings for e-mail and phone. The type comes from the parameter's description in "parameterGroups".
 */
final class Parameters {

    private Parameters() {
    }

    static Map<Integer, EntityAttr> of(int contractId) {
        Map<Integer, EntityAttr> result = new HashMap<>();
        for (Map<String, Object> record : State.get().find("parameters", r -> State.integer(r, "contractId") == contractId)) {
            int parameterId = State.integer(record, "parameterId");
            result.put(parameterId, attr(contractId, parameterId, record.get("value")));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static EntityAttr attr(int contractId, int parameterId, Object value) {
        EntityAttr attr = EntityAttr.newInstance(type(parameterId), contractId, parameterId);
        if (attr instanceof EntityAttrText) {
            ((EntityAttrText) attr).setValue((String) value);
        } else if (attr instanceof EntityAttrBoolean) {
            ((EntityAttrBoolean) attr).setValue(Boolean.TRUE.equals(value));
        } else if (attr instanceof EntityAttrList) {
            ((EntityAttrList) attr).setValue((Integer) value);
        } else if (attr instanceof EntityAttrDate) {
            ((EntityAttrDate) attr).setValue(value != null ? State.toDate(LocalDate.parse((String) value)) : null);
        } else if (attr instanceof EntityAttrEmail) {
            ((List<String>) value).forEach(v -> ((EntityAttrEmail) attr).addContact(v, ""));
        } else if (attr instanceof EntityAttrPhone) {
            ((List<String>) value).forEach(v -> ((EntityAttrPhone) attr).addContact(v, ""));
        }
        return attr;
    }

    /** The type code of a parameter, from its group description. */
    static int type(int parameterId) {
        Map<String, Object> attribute = attribute(parameterId);
        return attribute != null ? State.integer(attribute, "type") : 0;
    }

    static String title(int parameterId) {
        return State.string(attribute(parameterId), "title");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> attribute(int parameterId) {
        for (Map<String, Object> group : State.get().find("parameterGroups", g -> true)) {
            for (Map<String, Object> attribute : (List<Map<String, Object>>) group.get("attributes")) {
                if (State.integer(attribute, "id") == parameterId) {
                    return attribute;
                }
            }
        }
        return null;
    }

    static void update(int contractId, EntityAttr attr) {
        Object value;
        if (attr instanceof EntityAttrText) {
            value = ((EntityAttrText) attr).getValue();
        } else if (attr instanceof EntityAttrBoolean) {
            value = ((EntityAttrBoolean) attr).getValue();
        } else if (attr instanceof EntityAttrList) {
            value = ((EntityAttrList) attr).getValue();
        } else if (attr instanceof EntityAttrDate) {
            value = ((EntityAttrDate) attr).getValue() != null ? State.toLocalDate(((EntityAttrDate) attr).getValue()).toString() : null;
        } else if (attr instanceof EntityAttrEmail) {
            value = contacts(((EntityAttrEmail) attr).getContacts());
        } else {
            value = contacts(((EntityAttrPhone) attr).getContacts());
        }
        int parameterId = attr.getEntitySpecAttrId();
        synchronized (State.get()) {
            State.get().list("parameters").removeIf(r -> State.integer(r, "contractId") == contractId && State.integer(r, "parameterId") == parameterId);
            Map<String, Object> record = new HashMap<>();
            record.put("contractId", contractId);
            record.put("parameterId", parameterId);
            record.put("value", value);
            State.get().add("parameters", record);
        }
    }

    private static List<String> contacts(List<EntityAttrContact> contacts) {
        return contacts.stream().map(EntityAttrContact::getValue).filter(v -> v != null && !v.isBlank()).collect(Collectors.toCollection(ArrayList::new));
    }

    /** The e-mail addresses of a contract, lower case. */
    static List<String> emails(int contractId) {
        return of(contractId).values().stream().filter(a -> a instanceof EntityAttrEmail)
                .flatMap(a -> ((EntityAttrEmail) a).getAddressList().stream()).map(String::toLowerCase).collect(Collectors.toList());
    }
}
