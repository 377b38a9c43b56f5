// Payment settings. Every installed payment module is offered by itself, prepaid cards included; ChronoPay is not
// among those, so it is listed here. A payment item offers a payment through a provider under a title of its own,
// here YooMoney with a choice of payment types ("code:title;code:title").
paymentConfig.providers = [
    provider { id = 'chronopay'; module = 'chronopay'; title = 'ChronoPay' },
]
paymentConfig.payments = [
    payment {
        providerId = 'yoomoney'
        title = 'ЮMoney: кошелёк или карта'
        config = new ConfigObject()
        config.paymentTypes = 'PC:Кошелёк ЮMoney;AC:Банковская карта'
    },
]
