/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.oss.kernel.entity.common.bean;

import java.io.Serializable;

import jakarta.xml.bind.annotation.XmlSeeAlso;

/** A parameter value of an entity (here, of a contract). */
@XmlSeeAlso({EntityAttrText.class, EntityAttrBoolean.class, EntityAttrEmail.class, EntityAttrPhone.class, EntityAttrList.class, EntityAttrDate.class})
public abstract class EntityAttr implements Serializable {

    private static final long serialVersionUID = 1L;

    private int entityId;
    private int entitySpecAttrId;

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public int getEntitySpecAttrId() {
        return entitySpecAttrId;
    }

    public void setEntitySpecAttrId(int entitySpecAttrId) {
        this.entitySpecAttrId = entitySpecAttrId;
    }

    /** An empty value of the given type code. */
    public static EntityAttr newInstance(int type, int entityId, int entitySpecAttrId) {
        EntitySpecAttrType attrType = EntitySpecAttrType.getEntitySpecAttrType(type);
        EntityAttr result;
        switch (attrType != null ? attrType : EntitySpecAttrType.INT) {
            case TEXT:
                result = new EntityAttrText();
                break;
            case BOOLEAN:
                result = new EntityAttrBoolean();
                break;
            case LIST:
                result = new EntityAttrList();
                break;
            case DATE:
                result = new EntityAttrDate();
                break;
            case EMAIL:
                result = new EntityAttrEmail();
                break;
            case PHONE:
                result = new EntityAttrPhone();
                break;
            default:
                throw new IllegalArgumentException("No parameter of type " + type);
        }
        result.setEntityId(entityId);
        result.setEntitySpecAttrId(entitySpecAttrId);
        return result;
    }
}
