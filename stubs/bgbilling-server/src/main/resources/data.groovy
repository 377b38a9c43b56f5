// Billing server stand-in: the seed data. Each list is a list of records; dates are yyyy-MM-dd, counted back
// from today so that the current month always has data.
def day = { int monthsBack, int dayOfMonth ->
    def month = java.time.LocalDate.now().minusMonths(monthsBack)
    month.withDayOfMonth(Math.min(dayOfMonth, month.lengthOfMonth())).toString()
}

[
    // The credentials every SOAP call and plain request must carry (the site's bgbilling.user and password).
    server: [user: 'mybgbilling', password: 'mybgbilling-secret'],

    contracts: [
        [id: 1, title: '1001', password: 'alpha1', comment: 'Иванов Иван Иванович', dateFrom: '2023-02-01',
         paramGroupId: 1, balanceMode: 1, superCid: 0, labels: [1], modules: [1, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86], limit: -100,
         limitMaxDecrease: 500, limitMaxDays: 10],
        [id: 2, title: '1002', password: 'beta2', comment: 'ООО «Ромашка»', dateFrom: '2024-05-15',
         paramGroupId: 1, balanceMode: 1, superCid: 0, labels: [2], modules: [], limit: 0],
        // Payments: a contract of its own for the tests that pay, so that other contracts' balances stay as seeded.
        [id: 80, title: '1080', password: 'pay80', comment: 'Петров Пётр Петрович', dateFrom: '2024-03-01',
         paramGroupId: 1, balanceMode: 1, superCid: 0, labels: [1], modules: [70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86], limit: 0],
    ],

    modules: [
        [id: 1, name: 'inet', title: 'Интернет'],
        // Payments: prepaid cards and the payment modules (banks and payment systems).
        [id: 70, name: 'card', title: 'Карты оплаты'],
        [id: 71, name: 'agr', title: 'AGR'],
        [id: 72, name: 'alfabank', title: 'Альфа-Банк'],
        [id: 73, name: 'assist', title: 'Assist'],
        [id: 74, name: 'bvcom', title: 'BVCom'],
        [id: 75, name: 'chronopay', title: 'ChronoPay'],
        [id: 76, name: 'moneta', title: 'Moneta'],
        [id: 77, name: 'paymaster', title: 'PayMaster'],
        [id: 78, name: 'payonline', title: 'PayOnline'],
        [id: 79, name: 'psb', title: 'ПСБ'],
        [id: 80, name: 'qiwi', title: 'Qiwi'],
        [id: 81, name: 'robokassa', title: 'Robokassa'],
        [id: 82, name: 'sberbank', title: 'Сбербанк'],
        [id: 83, name: 'tinkoff', title: 'Тинькофф'],
        [id: 84, name: 'uniteller', title: 'Uniteller'],
        [id: 85, name: 'vepay', title: 'Vepay'],
        [id: 86, name: 'yoomoney', title: 'ЮMoney'],
    ],

    plugins: [
        [name: 'ru.seltevo.bgbilling.plugins.news', enabled: true],
    ],

    users: [
        [id: 1, name: 'Оператор'],
    ],

    labels: [
        [id: 1, title: 'Частные лица'],
        [id: 2, title: 'Организации'],
    ],

    news: [
        [id: 1, title: 'Плановые работы', body: 'В ночь на субботу возможны перерывы связи.\nПриносим извинения.', date: day(0, 1), labels: []],
        [id: 2, title: 'Новый тариф для дома', body: 'Тариф «Домашний» теперь со скоростью 200 Мбит/с.', date: day(1, 10), labels: [1]],
        [id: 3, title: 'Закрывающие документы', body: '<data>Акты за прошлый месяц <b>готовы</b>.</data>', date: day(1, 20), labels: [2]],
    ],

    parameterGroups: [
        [id: 1, title: 'Абонент', attributes: [
            [id: 1, title: 'ФИО', type: 1, read: true, write: false],
            [id: 2, title: 'Адрес', type: 1, read: true, write: true],
            [id: 3, title: 'E-mail', type: 6, read: true, write: true],
            [id: 4, title: 'Телефон', type: 7, read: true, write: true],
            [id: 5, title: 'С договором ознакомлен', type: 3, read: true, write: false],
        ]],
    ],

    parameters: [
        [contractId: 1, parameterId: 1, value: 'Иванов Иван Иванович'],
        [contractId: 1, parameterId: 2, value: 'г. Уфа, ул. Ленина, д. 1, кв. 5'],
        [contractId: 1, parameterId: 3, value: ['ivanov@example.org']],
        [contractId: 1, parameterId: 4, value: ['+7 (917) 000-11-22']],
        [contractId: 2, parameterId: 1, value: 'ООО «Ромашка»'],
        [contractId: 2, parameterId: 3, value: ['office@romashka.example']],
    ],

    paymentTypes: [
        [id: 1, title: 'Наличные'],
        [id: 2, title: 'Банковская карта'],
        [id: 3, title: 'Карта оплаты'],
    ],

    chargeTypes: [
        [id: 1, title: 'Разовая услуга'],
        [id: 2, title: 'Оборудование'],
    ],

    payments: [
        [id: 1, contractId: 1, date: day(2, 3), sum: 600, typeId: 1, comment: ''],
        [id: 2, contractId: 1, date: day(1, 4), sum: 500, typeId: 2, comment: 'Онлайн'],
        [id: 3, contractId: 1, date: day(0, 2), sum: 450, typeId: 2, comment: 'Онлайн'],
        [id: 4, contractId: 2, date: day(1, 6), sum: 3000, typeId: 1, comment: 'Счёт 17'],
    ],

    charges: [
        [id: 1, contractId: 1, date: day(1, 12), sum: 150, typeId: 1, comment: 'Выезд мастера'],
        [id: 2, contractId: 2, date: day(0, 1), sum: 1200, typeId: 2, comment: 'Роутер'],
    ],

    accounts: [
        [contractId: 1, date: day(2, 28), title: 'Абонентская плата', sum: 400],
        [contractId: 1, date: day(1, 28), title: 'Абонентская плата', sum: 400],
        [contractId: 1, date: day(0, 1), title: 'Абонентская плата', sum: 400],
        [contractId: 2, date: day(1, 28), title: 'Абонентская плата', sum: 900],
    ],

    actions: [
        [id: 1, title: 'Обещанный платёж', description: 'Продлить работу услуг на 3 дня'],
    ],

    // Prepaid cards: the number and PIN top the balance up by the sum once.
    cards: [
        [number: '1000200030004001', pin: '1111', sum: 300],
        [number: '1000200030004002', pin: '2222', sum: 500],
        [number: '1000200030004003', pin: '3333', sum: 1000],
    ],

    // Autopayment modes and their limits, offered by the payment modules listed.
    autopaymentModes: [
        [mode: 'AUTO', modules: ['alfabank', 'chronopay', 'paymaster', 'sberbank', 'tinkoff', 'uniteller', 'vepay'],
         daySumMax: 1000, weekSumMax: 3000, monthSumMax: 10000],
        [mode: 'WEEK', modules: ['alfabank', 'chronopay', 'paymaster', 'sberbank', 'tinkoff', 'uniteller', 'vepay'],
         sumMin: 100, sumMax: 2000],
        [mode: 'MONTH', modules: ['alfabank', 'chronopay', 'paymaster', 'sberbank', 'tinkoff', 'uniteller', 'vepay'],
         sumMin: 300, sumMax: 5000],
    ],
]
