/* Billing server stand-in: the Softline catalogue. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.softline.common.bean.Product;
import ru.seltevo.bgbilling.modules.softline.common.bean.ProductCategory;
import ru.seltevo.bgbilling.modules.softline.common.bean.ProductPeriodType;
import ru.seltevo.bgbilling.modules.softline.common.service.ProductService;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.softline.common.service.ProductService", serviceName = "ProductService", targetNamespace = "http://service.common.softline.modules.bgbilling.seltevo.ru/", portName = "ProductServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ProductServiceImpl extends Endpoint implements ProductService {

    static Product product(Map<String, Object> record) {
        Product product = new Product();
        product.setId(State.integer(record, "id"));
        product.setCategoryId(State.integer(record, "categoryId"));
        product.setTitle(State.string(record, "title"));
        product.setDescription(State.string(record, "description"));
        product.setPrice(State.decimal(record, "price"));
        product.setPeriodType(ProductPeriodType.valueOf(State.string(record, "periodType")));
        product.setAmountOfDays(State.integer(record, "amountOfDays"));
        return product;
    }

    private static <T> SearchResult<T> page(List<T> all, Page page) {
        Page result = page != null ? page : new Page(1, all.size());
        result.setRecordCount(all.size());
        int from = Math.min(all.size(), Math.max(0, (result.getPageIndex() - 1) * result.getPageSize()));
        return new SearchResult<>(all.subList(from, Math.min(all.size(), from + result.getPageSize())), result);
    }

    @Override
    public SearchResult<ProductCategory> getProductCategories(Page page) throws BGException {
        return page(state().find("softlineCategories", r -> true).stream().map(r -> {
            ProductCategory category = new ProductCategory();
            category.setId(State.integer(r, "id"));
            category.setTitle(State.string(r, "title"));
            return category;
        }).collect(Collectors.toList()), page);
    }

    @Override
    public SearchResult<Product> getProducts(Page page) throws BGException {
        return page(state().find("softlineProducts", r -> true).stream().map(ProductServiceImpl::product).collect(Collectors.toList()), page);
    }

    @Override
    public List<Product> getProductsOfCategory(int productCategoryId) throws BGException {
        return state().find("softlineProducts", r -> State.integer(r, "categoryId") == productCategoryId).stream()
                .map(ProductServiceImpl::product).collect(Collectors.toList());
    }
}
