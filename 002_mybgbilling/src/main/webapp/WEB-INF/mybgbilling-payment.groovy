// Payment settings. Every installed payment module is offered by itself.
paymentConfig.showCard = true
